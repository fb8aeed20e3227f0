/*
 * Carries out an UPDATE command against a contacts table through HTTP requests, in one of two
 * modes. A plain update builds one body from the command's filters and sends a single PUT or
 * PATCH; the records passed to onResponse are buffered in pendingResults and written out with a
 * row count. A bulk update, chosen when the SET clause carries a subquery, runs that subquery,
 * groups its rows in batches of 50, looks up each batch's contacts and POSTs one body per batch,
 * with per-id outcomes gathered in completedResults. execute must run first, since it sets every
 * field the other methods read.
 */
package SolriVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ContactBatchUpdater implements OperationHandler<SqlCommand>, TableAlias {

	/**
	 * Records of a plain update, written out at the end of execute only if there is at least one.
	 */
	private final ArrayList<DataRecord> pendingResults = new ArrayList<DataRecord>();

	/**
	 * Per-id outcome records of a bulk update, filled by onResponse and markResults and handed to
	 * ProviderUtil.collectResults at the end of execute.
	 */
	private final Vector<DataRecord> completedResults = new Vector<DataRecord>();

	private ResultWriter context;

	private ConnectionContext session;

	private TableSchema schema;

	private SqlCommand operation;

	private TableInfo tableInfo;

	private HttpConnection batchRequest;

	private QueryExecutor batchService;

	/**
	 * Ids of the batch being built; buildBatchBody removes those its lookup finds, and markResults
	 * reports what is left and then empties the list after every batch.
	 */
	private ArrayList<String> pendingIds = new ArrayList<String>();

	@Override
	public void execute(ConnectionContext session, SqlCommand operation, ExecutionArgs args) throws SchemaException {
		this.context = args.getContext();
		this.session = session;
		this.operation = operation;

		// A subquery in the SET clause selects bulk mode, and the table must then declare
		// other:supportsbulkupdate as true, or the command fails before any request is sent.
		boolean isBulkContactsUpdate = operation.getSetClause().getSubquery() != null;
		String tableName = operation.getQuery().getTableName();

		this.tableInfo = ProviderUtil.getTableInfo(this.session, tableName, true);
		this.schema = ProviderUtil.getSchema(this.context.getConnection(), tableName);

		if (isBulkContactsUpdate && !StringUtil.toBoolean(this.tableInfo.getProperty("other:supportsbulkupdate"), false)) {
			throw ErrorFactory.createError(327682,
					StringUtil.format("The table {0} does not support bulk {1}", new String[] {tableName,
							"Update"}), new Object[]{});
		}

		ContactsCriteriaBuilder criteriaBuilder = new ContactsCriteriaBuilder(operation.getQuery(), this.schema);
		criteriaBuilder.setProperties(this.tableInfo);
		criteriaBuilder.setSortOrder(operation.getOperationType());
		criteriaBuilder.setSkipPersonFields(isBulkContactsUpdate);
		criteriaBuilder.buildFilters();
		String requestPath = criteriaBuilder.getFilterString();

		// Bulk responses are read at /json/updateResult, while a plain update reads the path the
		// table declares under other:singlerelativexPath.
		String resultsPath = isBulkContactsUpdate?"/json/updateResult":tableInfo.getProperty("other:singlerelativexPath");

		RequestSettings request = ContactRequests.newPeopleRequest(session, requestPath);

		// One connection serves both modes, and bulk mode sets a new body on it before each POST.
		this.batchRequest = new HttpConnection(request, ContactRequests.createPayloadDefault(this.context, this, resultsPath, null));
		this.batchRequest.setParser(new JsonResponseParser());

		if (isBulkContactsUpdate) {
			// A non-null batchService marks bulk mode, both for onResponse and for the result step
			// at the end of execute.
			this.batchService = session.getQueryExecutor();
			updateInBatches();

		} else {
			Hashtable updateFields = criteriaBuilder.getFiltersByLowerName();
			String data = ContactRequests.buildUpdateBody(session, this.context, operation, updateFields, this.tableInfo, this.schema);
			this.batchRequest.setBody(data);
			// ContactGroups, matched without regard to case, is sent with PUT, and every other
			// table with PATCH.
			if (StringUtil.equalsIgnoreCase(tableName, "ContactGroups")) {
				this.batchRequest.execute("PUT");
			} else {
				this.batchRequest.execute("PATCH");
			}
		}

		// Bulk outcomes go through ProviderUtil.collectResults, a plain update writes its buffered
		// records, and finish is called in every case.
		if (this.batchService != null) {
			ProviderUtil.collectResults(null, this.batchService, completedResults);
		} else if (this.pendingResults.size() > 0) {
			ResultWriter.setRowCount(this.context, this.pendingResults.size());
			ResultWriter.writeRows(this.context, this.pendingResults);
		}
		this.context.finish();
	}

	@Override
	public void onResponse(ResultWriter responseContext) throws SchemaException {
		DataRecord result = responseContext.getRecord();
		if (this.batchService != null) {

			// Each people.<id>.httpStatusCode path becomes one outcome, with the id taken from the
			// second dot-separated segment; Success is true only for the exact string 200.
			// Example: people.c42.httpStatusCode holding 404 gives Id c42 and Success false.
			for (String statusPath : result.findPaths("people.*.httpStatusCode")) {
				String currentStatusValue = result.get(statusPath);

				boolean success = currentStatusValue.equals("200");

				DataRecord resultRecord = Records.create();
				resultRecord.put("Id", StringUtil.split(statusPath, ".")[1]);
				resultRecord.put("Success", "" + success);
				this.completedResults.add(resultRecord);
			}
		} else {
			this.pendingResults.add(result);
		}
	}

	private void updateInBatches() throws SchemaException {
		final QueryExecutor peopleService;
		peopleService = session.getQueryExecutor();
		DataRecord[] resultList;
		try {
			// The subquery text is parsed, compiled and run through the session's executor, and
			// any failure is rethrown through ErrorFactory.wrap.
			resultList = peopleService.executeQuery(SqlStatement.parse(this.operation.getSetClause().getSubquery().getText()).compile());
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}

		int counter = 0;
		int totalcounter = 0;
		// Maps each id to its row index in resultList, so buildBatchBody can read that contact's
		// new values; a repeated id keeps the index of its last row.
		Hashtable<String, Integer> resultIndexById = new Hashtable<String, Integer>();
		JsonBuilder requestBodyObject = new JsonBuilder();
		StringBuilder contactIdParameters = new StringBuilder();
		String contactColumnNames = ContactRequests.buildFieldList(this.schema, this.operation.getSetClause().getColumns());
		for (DataRecord row : resultList) {
			pendingIds.add(row.get("id"));
			// Ids are single-quoted with embedded quotes doubled and joined with trailing commas
			// into an IN list, so O'Neil is appended as 'O''Neil',.
			contactIdParameters.append("'").append(escapeLiteral(row.get("id"))).append("'")
					.append(",");
			resultIndexById.put(row.get("id"), totalcounter);
			totalcounter++;

			counter++;

			// Every 50 rows, one batch is sent and the id list is emptied; counter restarts, while
			// totalcounter keeps indexing resultList. Example: 120 rows are sent as 50, 50, and
			// then 20 in the remainder step.
			if (counter == 50) {
				counter = 0;
				requestBodyObject = buildBatchBody(contactIdParameters, resultIndexById, resultList, contactColumnNames);
				String requestBody = StringUtil.trim(requestBodyObject.toString());
				sendBatch(requestBody, contactIdParameters.toString());
				contactIdParameters.setLength(0);
			}
		}

		// Sends the remainder; if the row count is an exact multiple of 50, including zero,
		// nothing more is sent here.
		if (counter != 0) {
			requestBodyObject = buildBatchBody(contactIdParameters, resultIndexById, resultList, contactColumnNames);
			String requestBody = StringUtil.trim(requestBodyObject.toString());
			sendBatch(requestBody, contactIdParameters.toString());
		}
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void sendBatch(String requestBody, String contactIdParameters) throws SchemaException {
		// An empty body stops the whole update with an error instead of sending a request.
		if (requestBody.length() > 0) {
			this.batchRequest.setBody(requestBody);
		} else {
			throw ErrorFactory.createError(393220, "No valid contact found to update.");
		}
		String errorMessage = null;
		// A failed POST does not abort the update: its message is recorded against every id of the
		// batch, and the loop goes on to the next batch.
		try {
			this.batchRequest.execute("POST");
		} catch (Exception ex) {
			errorMessage = ErrorFactory.getMessage(ex);
		}

		markResults(errorMessage, contactIdParameters);

	}

	private void markResults(String errorMessage, String contactIdValues) throws SchemaException {
		if (StringUtil.isEmpty(errorMessage)) {
			// ids that the lookup query did not return are reported as invalid
			for (String contactId : pendingIds) {
				DataRecord resultRecord = Records.create();
				resultRecord.put("id", contactId);
				resultRecord.put("Success", "false");
				resultRecord.put("ErrorMessage", "Invalid Id");
				completedResults.add(resultRecord);
			}
		} else {
			// The ids here are the quoted, escaped forms taken from the IN list; each is reported
			// as the id it quotes.
			for (String currentId : StringUtil.split(contactIdValues, ",")) {
				DataRecord resultRecord = Records.create();
				// Example: the list entry 'O''Neil' is reported as O'Neil.
				resultRecord.put("id", currentId.substring(1, currentId.length() - 1).replace("''", "'"));
				resultRecord.put("Success", "false");
				resultRecord.put("ErrorMessage", errorMessage);
				completedResults.add(resultRecord);
			}
		}
		// Each batch reports its own ids once.
		pendingIds.clear();
	}

	private JsonBuilder buildBatchBody(StringBuilder contactIdParameters, Hashtable<String, Integer> resultIndexById,
			DataRecord[] resultList, String updateMask) throws SchemaException {
		JsonBuilder requestBody = new JsonBuilder();
		String query = "";

		// Cuts off the trailing comma left by updateInBatches before the list goes into the IN
		// clause.
		if (contactIdParameters.length() != 0 && contactIdParameters.lastIndexOf(",") == contactIdParameters.length() - 1) {
			contactIdParameters.setLength(contactIdParameters.length() - 1);
		}

		// Each batch re-reads its contacts by id from the same table to get resourceName, etag and
		// current column values.
		query = "Select * from [" + tableInfo.getName() + "] where Id IN (" + contactIdParameters.toString() + ")";

		for (DataRecord sourceContact : QueryRunner.query(query, session)) {
			Hashtable<String, String> indexedColumns = new Hashtable<String, String>();
			Hashtable<String, Integer> indexes = new Hashtable<String, Integer>();

			String id = sourceContact.get("id");
			// Found ids leave pendingIds, so only ids the lookup missed remain for markResults.
			pendingIds.remove(id);

			int resultIndex = resultIndexById.get(id);
			String currentResourceName = StringUtil.defaultIfNull(sourceContact.get("resourceName"), "");
			String currentEtag = StringUtil.defaultIfNull(sourceContact.get("etag"), "");
			// Each contact's etag is placed under its resourceName, and a null resourceName or
			// etag becomes an empty string.
			requestBody.put(
					"/json/contacts/" + currentResourceName + "/etag",
					currentEtag, JsonType.STRING);

			String currentRequestPath = "contacts/" + currentResourceName + "/";

			for (String currentSourceColumn : sourceContact.keys()) {

				ColumnInfo fieldDefinition = this.schema.getColumn(currentSourceColumn);

				String target = fieldDefinition.getProperty("other:internalname");

				// Columns that are read-only or that lack other:internalname are never sent.
				if (fieldDefinition.isReadOnly() ||
						StringUtil.isEmpty(target)) {
					continue;
				}
				String value = null;
				// A non-empty value from the subquery row wins; otherwise the contact's current
				// value is sent, except that ClientData is never copied from it, and a column that
				// is still empty is skipped.
				if (!StringUtil.isEmpty(resultList[resultIndex].get(currentSourceColumn))) {
					value = resultList[resultIndex].get(currentSourceColumn);
				} else {
					if (!StringUtil.equalsIgnoreCase(currentSourceColumn, "ClientData")) {
						value = sourceContact.get(currentSourceColumn);
					}
					if (StringUtil.isEmpty(value)) {
						continue;
					}
				}
				ContactRequests.appendField(this.session, this.context, this.operation,
						fieldDefinition, value,
						requestBody, this.tableInfo.getName(), currentResourceName,
						currentRequestPath, true, indexedColumns, indexes);
			}

			// indexedColumns and indexes, filled by appendField, are written out once all of the
			// contact's columns are done.
			ContactRequests.appendFields(this.schema, requestBody, currentRequestPath, indexedColumns,
					indexes);
		}
		// Mask and source entries are added only when the body already has content; updateMask is
		// the field list built from the SET columns.
		if (requestBody.toString().length() > 0) {
			requestBody.put("/json/updateMask", updateMask, JsonType.STRING);
			requestBody.put("/json/readMask", "names",
					JsonType.STRING);
			requestBody.put("/json/sources[0]", "READ_SOURCE_TYPE_CONTACT", JsonType.STRING);
		}
		return requestBody;
	}

}
