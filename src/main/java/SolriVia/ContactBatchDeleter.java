/*
 * Deletes contacts through an HTTP people endpoint in one of three modes chosen in execute: a bulk
 * delete of every row returned by the filter's source query, a batched delete of the values found
 * as pushable filters, or a single DELETE on the path built from the filter. Both batched modes
 * join quoted ids into groups of up to 500 and pass each group to sendBatch, which POSTs it on the
 * shared batchRequest and turns the outcome into one result record per id. prepareRequest must run
 * before any send, and execute calls writer.finish last.
 */
package SolriVia;

import java.util.Enumeration;
import java.util.Vector;

public class ContactBatchDeleter
  implements OperationHandler<DeleteOperation>, TableAlias
{
  private DeleteOperation operation;
  private HttpConnection batchRequest;
  private QueryExecutor contactsLookup;
  /**
   * One record per id with its Success flag and any error message; only the bulk branch reads it
   * back.
   */
  private Vector<DataRecord> results = new Vector();
  private ContactsCriteriaBuilder filter;
  /**
   * Counts ids in batches whose POST did not throw; it becomes the row count in the keyed-batch
   * mode.
   */
  private int successCount = 0;
  private boolean needsBatching = false;
  private ConnectionContext connection;
  private java.lang.String relativePath;
  private ResultWriter writer;
  private TableInfo properties;

  @Override
  public void execute(ConnectionContext connection, DeleteOperation operation, ExecutionArgs args)
    throws SchemaException
  {
    this.connection = connection;
    writer = args.getContext();
    this.operation = operation;
    boolean bulkDelete = operation.getFilter().getSourceQuery() != null;
    java.lang.String tableName = operation.getQuery().getTableName();

    properties = ProviderUtil.getTableInfo(connection, tableName, true);

    TableSchema mapper = ProviderUtil.getSchema(writer.getConnection(), tableName);
    // Bulk delete needs the table attribute other:supportsbulkdelete to be true; a missing
    // attribute counts as false.
    if ((bulkDelete) && 
      (!StringUtil.toBoolean(properties.getProperty("other:supportsbulkdelete"), false))) {
      throw ErrorFactory.createError(327682, 
        StringUtil.format("The table {0} does not support bulk {1}", new java.lang.String[] { tableName, "Delete" }), new Object[0]);
    }

    filter = new ContactsCriteriaBuilder(operation.getQuery(), mapper);
    filter.setProperties(properties);
    filter.setSortOrder(operation.getOperationType());
    // Person fields are skipped only for bulk delete, where the ids come from the source query.
    filter.setSkipPersonFields(bulkDelete);
    filter.buildFilters();

    // More than one pushable filter means keys go out in batches, and the query part is then
    // dropped from the path, e.g. a/b?c=d becomes a/b.
    needsBatching = filter.getSupportedFilters().size() > 1;
    relativePath = filter.getFilterString();
    relativePath = needsBatching ? StringUtil.split(relativePath, "?")[0] : relativePath;

    // Built before the branch because every mode sends through batchRequest.
    prepareRequest();

    if (bulkDelete) {
      contactsLookup = connection.getQueryExecutor();
      deleteInBatches();

      ProviderUtil.collectResults(null, contactsLookup, results);
    } else if (needsBatching) {
      deleteByContactKeys();
      ResultWriter.setRowCount(writer, successCount);
    } else {
      batchRequest.execute("DELETE");
      // This mode reports one affected row whatever the response contains.
      ResultWriter.setRowCount(writer, 1);
    }

    writer.finish();
  }

  /**
   * Takes the first key of each source row as the id and sends "people/<id>" entries 500 at a
   * time. E.g. 1200 rows give POSTs of 500, 500 and 200; exactly 1000 rows give two, because
   * sendBatch empties the buffer and the final check then finds it empty.
   */
  private void deleteInBatches() throws SchemaException
  {
    JsonBuilder json = new JsonBuilder();
    DataRecord[] contacts = null;
    try {
      java.lang.String table = operation.getFilter().getSourceQuery().getTableName();
      contacts = contactsLookup.executeQuery(SqlStatement.parse(table).compile());
    }
    catch (Exception ex)
    {
      // Lookup failures are rethrown as schema errors before any delete is sent.
      throw ErrorFactory.wrap(ex);
    }

    StringBuilder idBuffer = new StringBuilder();
    java.lang.String nextId = null;

    // ids are sent in batches of 500
    int i = 1;
    for (DataRecord contact : contacts)
    {
      nextId = contact.get(contact.keys()[0]);
      idBuffer.append("\"people/").append(nextId).append("\",");

      if (i == 500) {
        // The counter restarts at 0 and the i++ below brings it back to 1, keeping every full
        // batch at 500.
        i = 0;

        // The trailing comma is cut so the joined list ends on an id.
        if ((idBuffer.length() != 0) && (idBuffer.lastIndexOf(",") == idBuffer.length() - 1)) {
          idBuffer.setLength(idBuffer.length() - 1);
        }
        sendBatch(json, idBuffer);
      }

      i++;
    }

    if (idBuffer.length() != 0) {
      if (idBuffer.lastIndexOf(",") == idBuffer.length() - 1) {
        idBuffer.setLength(idBuffer.length() - 1);
      }
      sendBatch(json, idBuffer);
    }
  }

  /**
   * Rebuilds batchRequest from the current relativePath with a default payload that reads the
   * other:relativexPath attribute, and parses replies as JSON.
   */
  private void prepareRequest() throws SchemaException {
    RequestSettings request = ContactRequests.newPeopleRequest(connection, relativePath);
    batchRequest = new HttpConnection(request, ContactRequests.createPayloadDefault(writer, this, properties.getProperty("other:relativexPath"), null));

    batchRequest.setParser(new JsonResponseParser());
  }

  public void onResponse(ResultWriter result)
    throws SchemaException
  {
  }

  private void sendBatch(JsonBuilder deleteRequest, StringBuilder idBuffer)
    throws SchemaException
  {
    java.lang.String failureMsg = null;

    // With the httptestfile connection property set, each batch gets a freshly built request.
    if (!StringUtil.isEmpty(connection.getProperty("httptestfile")))
      prepareRequest();
    // The same JsonBuilder serves every batch; the joined ids go in raw at resourceNames[0].
    deleteRequest.put("/json/resourceNames[0]", idBuffer.toString(), JsonType.RAW);
    batchRequest.setBody(deleteRequest.toString());

    try {
      batchRequest.execute("POST");
    }
    catch (Exception ex) {
      failureMsg = ErrorFactory.getMessage(ex);
    }

    recordResults(failureMsg, idBuffer.toString());
    // Emptying the buffer lets the caller start the next batch and skip the final send when
    // nothing is left.
    idBuffer.setLength(0);
  }

  private void recordResults(java.lang.String failureMsg, java.lang.String rawIDs) throws SchemaException {
    // A null or empty message means success, and every id in the batch shares the same outcome.
    boolean entrySuccessful = StringUtil.isEmpty(failureMsg);
    java.lang.String[] idArray = StringUtil.split(rawIDs, ",");
    for (java.lang.String rawID : idArray) {
      DataRecord resultEntry = Records.create();
      // Expects each entry to contain "/", as in "people/<id>"; the id is the part after the first
      // slash, without the entry's quotes.
      java.lang.String id = StringUtil.split(rawID.replace("\"", ""), "/")[1];
      resultEntry.put("id", id);
      // Success is stored as the text true or false.
      resultEntry.put("Success", entrySuccessful + "");

      if (!entrySuccessful)
        resultEntry.put("ErrorMessage", failureMsg);
      else {
        successCount += 1;
      }
      results.add(resultEntry);
    }
  }

  /**
   * Sends the values of the pushable filters, each quoted, in batches of 500 in the Hashtable's
   * enumeration order; the filter keys themselves are not sent.
   */
  private void deleteByContactKeys() throws SchemaException {
    JsonBuilder json = new JsonBuilder();

    StringBuilder buffer = new StringBuilder();
    java.lang.String propId = null;

    int i = 1;
    Enumeration ids = filter.getSupportedFilters().keys();
    while (ids.hasMoreElements()) {
      propId = (java.lang.String)ids.nextElement();

      java.lang.String value = ((FilterEntry)filter.getSupportedFilters().get(propId)).getValue();
      buffer.append("\"").append(value).append("\",");

      if (i == 500) {
        i = 0;

        if ((buffer.length() != 0) && (buffer.lastIndexOf(",") == buffer.length() - 1)) {
          buffer.setLength(buffer.length() - 1);
        }
        sendBatch(json, buffer);
      }

      i++;
    }

    if (buffer.length() != 0) {
      if (buffer.lastIndexOf(",") == buffer.length() - 1) {
        buffer.setLength(buffer.length() - 1);
      }
      sendBatch(json, buffer);
    }
  }
}
