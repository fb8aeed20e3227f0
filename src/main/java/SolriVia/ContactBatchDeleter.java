package SolriVia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Deletes contacts in one of three ways: as a bulk delete from a source query in the local store,
 * in batches by the filtered ids when more than one filter is supported, or as a single request.
 */
public class ContactBatchDeleter
  implements OperationExecutor, CommitCallback
{
  private DeleteOperation operation;
  private BatchRequest batchRequest;
  private LocalStore contactsLookup;
  private Vector<ResultEntry> results = new Vector();
  private ContactFilterBuilder filter;
  private int successCount = 0;
  private boolean needsBatching = false;
  private ConnectionSettings request;
  private java.lang.String relativePath;
  private ProviderTransaction transaction;
  private TableProperties properties;

  @Override
  public void execute(ConnectionSettings request, DeleteOperation operation, ExecutionOptions options)
    throws DataProviderException
  {
    this.request = request;
    transaction = options.getTransaction();
    this.operation = operation;
    boolean bulkDelete = operation.getFilter().getSourceQuery() != null;
    java.lang.String tableName = operation.getStatement().getTableName();

    properties = ProviderHelper.getTableProperties(request, tableName, true);

    PropertyMapper mapper = ProviderHelper.getPropertyMapper(transaction, tableName);
    // A bulk delete requires the table's other:supportsbulkdelete property to be true; otherwise
    // error 327682 is thrown.
    if ((bulkDelete) && 
      (!TextHelper.toBoolean(properties.getValue("other:supportsbulkdelete"), false))) {
      throw ProviderErrors.create(327682, 
        TextHelper.format("The table {0} does not support bulk {1}", new java.lang.String[] { tableName, "Delete" }), new Object[0]);
    }

    filter = new ContactFilterBuilder(operation.getStatement(), mapper);
    filter.setProperties(properties);
    filter.setSortOrder(operation.getSortOrder());
    filter.setSkipPersonFields(bulkDelete);
    filter.buildFilters();

    // With several ids, the query string is cut off the path because the ids travel in the batch
    // body instead.
    needsBatching = filter.getSupportedFilters().size() > 1;
    relativePath = filter.getFilterString();
    relativePath = needsBatching ? TextHelper.split(relativePath, "?")[0] : relativePath;

    prepareRequest();

    if (bulkDelete) {
      contactsLookup = request.getLocalStore();
      deleteInBatches();

      ProviderHelper.writeResults(null, contactsLookup, results);
    } else if (needsBatching) {
      deleteByContactKeys();
      // The affected row count is the number of ids in batches that succeeded. The single delete
      // always reports 1.
      ResultReporter.setAffectedRows(transaction, successCount);
    } else {
      batchRequest.executeDelete();
      ResultReporter.setAffectedRows(transaction, 1);
    }

    transaction.finish();
  }

  private void deleteInBatches() throws DataProviderException
  {
    JsonPayload json = new JsonPayload();
    ResultCursor contacts = null;
    try {
      java.lang.String table = operation.getFilter().getSourceQuery().getTableName();
      // The first column of the source query holds the contact ids.
      contacts = contactsLookup.query(QueryParser.parse(table).toQuery());
    }
    catch (Exception ex)
    {
      throw ErrorHelper.wrap((Throwable)ex);
    }

    StringBuilder idBuffer = new StringBuilder();
    java.lang.String nextId = null;

    // ids are sent in batches of 500
    int i = 1;
    while (contacts.next())
    {
      nextId = contacts.getString(contacts.getColumnIndex(contacts.getColumnNames()[0]));
      // Each id is sent as a quoted "people/<id>" entry. recordResults later splits on "/" to
      // recover the id.
      idBuffer.append("\"people/").append(java.lang.String.valueOf(nextId)).append("\",");

      if (i == 500) {
        i = 0;

        // Strips the trailing comma so the buffer forms a valid JSON array body.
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

  private void prepareRequest() throws DataProviderException {
    ProviderRequest gRequest = PeopleRequests.newPeopleRequest(request, relativePath);
    batchRequest = new BatchRequest(gRequest, PeopleRequests.createPayloadDefault(transaction, this, properties.getValue("other:relativexPath"), null));

    batchRequest.setResponseHandler(new JsonResponseHandler());
  }

  public void onAfterCommit(ProviderTransaction result)
    throws DataProviderException
  {
  }

  /**
   * A failed send does not throw. Every id in the batch is recorded with the failure message, and
   * the buffer is cleared for the next batch.
   */
  private void sendBatch(JsonPayload deleteRequest, StringBuilder idBuffer)
    throws DataProviderException
  {
    java.lang.String failureMsg = null;

    // With a test file setting, the request is rebuilt for each batch.
    if (!TextHelper.isEmpty(request.getSetting("httptestfile")))
      prepareRequest();
    // The ids are inserted as raw JSON, not as a quoted string.
    deleteRequest.set("/json/resourceNames[0]", idBuffer.toString(), JsonValueKind.RAW);
    batchRequest.setBody(deleteRequest.toString());

    try {
      batchRequest.send();
    }
    catch (Exception ex) {
      failureMsg = TextHelper.describeException(ex);
    }

    recordResults(failureMsg, idBuffer.toString());
    idBuffer.setLength(0);
  }

  private void recordResults(java.lang.String failureMsg, java.lang.String rawIDs) throws DataProviderException {
    boolean entrySuccessful = TextHelper.isEmpty(failureMsg);
    java.lang.String[] idArray = TextHelper.split(rawIDs, ",");
    for (java.lang.String rawID : idArray) {
      ResultEntry resultEntry = ResultEntries.create();
      // Expects each entry to contain "/", as in "people/<id>"; the id is the part after the first
      // slash.
      java.lang.String id = TextHelper.split(rawID, "/")[1];
      resultEntry.put("id", id);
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
   * Sends the filter values in batches of 500, with the same counting as deleteInBatches.
   */
  private void deleteByContactKeys() throws DataProviderException {
    JsonPayload json = new JsonPayload();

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
