package SolriVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContactRequests
{
  /* Init Constants */

  public static final String[] defaultTypes = {"home", "work", "other"};
  public static final String[] calendarTypes = {"home", "freebusy", "work"};
  public static final String[] phoneNumberTypes = {"home", "work", "mobile", "homefax", "workfax", "otherfax", "pager", "workMobile", "workPager", "main", "googleVoice", "other" };
  public static final String[] phoneTypes = {"home", "work", "mobile", "other" };
  public static final String[] eventTypes = {"anniversary", "other" };
  public static final String[] urlTypes = {"home", "work", "blog", "profile", "homePage", "ftp", "reservations", "appInstallPage", "other"};
  public static final String[] systemGroups = {"ContactGroups", "OtherContacts", "PeopleConnections"};

  /* End Init Constants */

  private final static String BASE_URL = "https://people.googleapis.com/v1/";

  /**
   * Constructs a URL Request
   * @param connection - the database connection object
   * @param command - the People API resource path
   * @throws SchemaException
   */
  protected static RequestSettings newPeopleRequest(ConnectionContext connection, String command) throws SchemaException
  {
    RequestSettings request = ProviderUtil.newRequest(connection);
    // add authorization headers
    addAuthHeaders(connection, request);
    request.setUrl(BASE_URL + command);
    request.setErrorPaths(errorPaths());
    request.setContentType("application/json");
    return request;
  }

  /**
   * Adds the OAuth headers to the request
   * @param requestContext - the connection context
   * @param request - the request to authorize
   * @throws SchemaException
   */
  private static void addAuthHeaders(ConnectionContext requestContext, RequestSettings request)
    throws SchemaException
  {
    // get the access token from the connection properties
    String oauthToken = requestContext.getProperty("OAuthAccessToken");
    if (!StringUtil.isEmpty(oauthToken))
    {
      request.setAuthScheme("None");
      request.setAuthorization("Bearer " + oauthToken);
    }
    else
    {
      throw ErrorFactory.from(new ErrorInfo.Builder().code(196611)
        .category(ErrorCategory.OAUTH)
        .message("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.")
        .build());
    }
  }

  /**
   * Provides the error paths
   * @return - the error paths
   */
  public static Hashtable<String, String[]> errorPaths()
  {
    Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
    errorPaths.put("errormessagepath", new String[] {"/json/error/message"} );
    errorPaths.put("errorcodepath", new String[] {"/json/error/code"});
    return errorPaths;
  }

  /**
   * Creates the JSON formatter for the request
   * @param pageContext - the page context
   * @param alias - the table alias
   * @param columns - the requested columns, separated by ';'
   * @param indexedColumns - the indexed columns
   * @param uriTransform - the uri transform mode
   * @return the JSON formatter
   * @throws SchemaException
   */
  protected static JsonResultHandler createPayload(ResultWriter pageContext, TableAlias alias, String columns, Hashtable indexedColumns, int uriTransform) throws SchemaException
  {
    JsonResultHandler callback = new JsonResultHandler(pageContext);
    ArrayList requestedFields = StringUtil.toArrayList(StringUtil.tokenize(columns, ";"));
    callback.setAlias(alias);
    callback.setUriTransform(uriTransform);
    callback.setFields(requestedFields);
    if (indexedColumns != null && indexedColumns.size() > 0)
    {
      callback.setIndexedColumns(indexedColumns);
    }
    return callback;
  }

  /**
   * Creates the JSON formatter for the request with the default uri transform
   * @param pageContext
   * @param alias
   * @param columns - the requested columns, separated by ';'
   * @param indexedColumns - the indexed columns
   * @return
   * @throws SchemaException
   */
  protected static JsonResultHandler createPayloadDefault(ResultWriter pageContext, TableAlias alias, String columns, Hashtable indexedColumns)
      throws SchemaException
  {
    return createPayload(pageContext, alias, columns, indexedColumns, UriTransforms.DEFAULT);
  }

  /**
   * Builds the update request
   * @param connection - the connection context
   * @param pageContext - the page context
   * @param statement - the update statement
   * @param updateFields - map of column name to FieldValue
   * @param updateTable - the updated table
   * @param schema - the table schema
   * @return the JSON body
   * @throws SchemaException
   */
  protected static String buildUpdateBody(ConnectionContext connection, ResultWriter pageContext, ParsedStatement statement, Hashtable updateFields, TableInfo updateTable, TableSchema schema)
    throws SchemaException
  {
    Hashtable<String, String> indexedColumns = new Hashtable<String, String>();
    Hashtable<String, Integer> indexes = new Hashtable<String, Integer>();
    JsonBuilder body = new JsonBuilder();
    String contactId = ProviderUtil.findValue(statement.getQuery().getWhere(), "Id");
    // escape quotes in the id before building the query
    String escapedId = contactId == null ? null : contactId.replace("'", "''");
    // The Id is read from the WHERE clause and single quotes are doubled so the lookup query stays
    // well formed; a missing Id gives the literal text null, which matches no row and ends in the
    // "does not exist" error.
    DataRecord[] existingContacts = QueryRunner.query("SELECT * FROM [" + updateTable.getName() + "] WHERE Id='" + escapedId + "'", connection);
    if (existingContacts.length > 0)
    {
      DataRecord existing = existingContacts[0];
      // ContactGroups list the updated group fields and carry the etag under contactGroup
      if (StringUtil.areEqual(updateTable.getName(), "ContactGroups"))
      {
        // add updateGroupFields
        body.put("/json/updateGroupFields", buildFieldList(schema, statement.getQuery().getColumns()), JsonType.STRING);
        body.put("/json/contactGroup/etag", existing.get("etag"), JsonType.STRING);
      }
      else
      {
        // The current etag is sent back with the update; for ContactGroups it sits under
        // contactGroup instead of at the root.
        body.put("/json/etag", existing.get("etag"), JsonType.STRING);
      }
      // Every existing column is resent, with changed values overriding stored ones, so the
      // request carries the full record and not just the changed fields.
      for (String columnName : existing.keys())
      {
        String updateValue = null;
        ColumnInfo column = schema.getColumn(columnName);
        String mappedName = StringUtil.firstNonEmpty(column.getProperty("other:internalname"), column.getProperty("other:inupdateName"));
        if(updateFields.containsKey(StringUtil.normalizeKey(columnName)))
        {
          FilterEntry updateField = (FilterEntry)updateFields.get(StringUtil.normalizeKey(columnName));
          // filter any query term read-only fields
          if(column.isReadOnly())
          {
            throw ErrorFactory.createError(393220, "The column {0} is a read-only column", columnName);
          }
          updateValue = updateField.getValue();
        }
        else
        {
          // ClientData is never copied from the stored row; it is sent only when the statement
          // sets it.
          if (!StringUtil.areEqual(columnName, "ClientData"))
          {
            updateValue = existing.get(columnName);
          }
          // Unchanged empty columns are skipped so they are not written as blanks.
          if (StringUtil.isEmpty(updateValue))
          {
            continue;
          }
        }
        // Skip read only and internal fields
        if (!StringUtil.isEmpty(mappedName) && !column.isReadOnly())
        {
          String requestUrl = "people/" + contactId;
          appendField(connection, pageContext, statement, column, updateValue, body, updateTable.getName(), requestUrl, "", false, indexedColumns, indexes);
        }
      }
      // append generic fields
      appendFields(schema, body, "", indexedColumns, indexes);
      // construct the request
      return body.toString();
    }
    throw ErrorFactory.createError(393220, "Contact ID {0} does not exist.", contactId);
  }

  /**
   * Writes each collected custom column, expanding ';'-separated values into consecutive array
   * slots. The start slot comes from indexes for the same internal name, e.g. two values "a;b"
   * after one existing entry go to [1] and [2]. Unlike appendIndexedField, indexes is not updated
   * here.
   */
  public static void appendFields(TableSchema schema, JsonBuilder body, String transformPath, Hashtable<String, String> indexedColumns, Hashtable<String, Integer> indexes)
    throws SchemaException
  {
    Enumeration<String> keys = indexedColumns.keys();
    while(keys.hasMoreElements())
    {
      int currentIndex = 0;
      String columnName = keys.nextElement();
      ColumnInfo column = schema.getColumn(columnName);
      String value = indexedColumns.get(columnName);
      String internalName = column.getProperty("other:internalname");
      // The starting slot is shared by internal name, so several columns feeding the same array do
      // not overwrite each other.
      if(indexes.containsKey(internalName))
      {
        currentIndex = indexes.get(internalName);
      }
      if (!StringUtil.isEmpty(value))
      {
        String[] values = StringUtil.split(value, ';');
        for (String part : values)
        {
          if (StringUtil.areEqual(columnName, "CustomEvents"))
          {
            appendDate(transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), part, body);
          }
          else
          {
            body.put("/json/" + transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), part, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
          }
          currentIndex++;
        }
      }
      else
      {
        // An empty value still produces one entry, so the field is cleared on the server.
        if (StringUtil.areEqual(columnName, "CustomEvents"))
        {
          appendDate(transformPath + "events[" + currentIndex + "]", value, body);
        }
        else
        {
          body.put("/json/" + transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), value, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
        }
        currentIndex++;
      }
    }
  }

  /**
   * Writes an array-typed column, one element per ';'-separated value, and records the next free
   * slot in indexes under the internal name so later columns of the same array append after it.
   */
  private static void appendIndexedField(ColumnInfo column, JsonBuilder body, String value, String transformPath, Hashtable<String, String> indexedColumns, Hashtable<String, Integer> indexes) throws SchemaException {
    int currentIndex = 0;
    String internalName = column.getProperty("other:internalname");
    if(indexes.containsKey(internalName))
    {
      currentIndex = indexes.get(internalName);
    }
    if (!StringUtil.isEmpty(value))
    {
      String[] values = StringUtil.split(value, ';');
      for (String part : values) {
        // Events become a date object plus a type taken from the column's rel_type.
        if (StringUtil.areEqual(internalName, "events"))
        {
          appendDate(transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), part, body);
          body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/type", column.getProperty("other:rel_type"), JsonType.STRING);
        }
        else if ( !StringUtil.areEqual(column.getProperty("other:rel_type"), "type"))
        {
          body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/" + column.getProperty("other:valueType"), part, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
          body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/type", column.getProperty("other:rel_type"), ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
        }
        else
        {
          body.put("/json/" + transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), part, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
        }
        currentIndex++;
        indexes.put(internalName, currentIndex);
      }
    }
    else
    {
      if (StringUtil.areEqual(internalName, "events"))
      {
        appendDate(transformPath + "events[" + currentIndex + "]", value, body);
        body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/type", column.getProperty("other:rel_type"), JsonType.STRING);
      }
      else if ( !StringUtil.areEqual(column.getProperty("other:rel_type"), "type"))
      {
        body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/" + column.getProperty("other:valueType"), value, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
        body.put("/json/" + transformPath + internalName + "[" + currentIndex + "]/type", column.getProperty("other:rel_type"), ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
      }
      else
      {
        body.put("/json/" + transformPath + StringUtil.replace(column.getProperty("other:inupdateName"), "[0]", "[" + currentIndex + "]"), value, ProviderUtil.toJsonType(column.getDataType(), JsonType.STRING));
      }
      currentIndex++;
      indexes.put(internalName, currentIndex);
    }
  }

  protected static String buildMembershipBody(ConnectionContext connection, ResultWriter pageContext, ParsedStatement statement, Hashtable membershipFields, TableInfo membershipTable, TableSchema schema)
    throws SchemaException
  {
    Hashtable<String, String> indexedColumns = new Hashtable<String, String>();
    Hashtable<String, Integer> indexes = new Hashtable<String, Integer>();
    JsonBuilder body = new JsonBuilder();
    String  tableName = statement.getQuery().getTableName();
    // Inserts into a group table add a membership entry pointing at the table's groupId;
    // ContactGroups itself needs none.
    if(!StringUtil.areEqual(tableName, "ContactGroups"))
    {
      body.put("/json/memberships[0]/contactGroupMembership/contactGroupResourceName", "contactGroups/" + membershipTable.getProperty("groupId"), JsonType.STRING);
    }
    Enumeration<String> keys = membershipFields.keys();
    while(keys.hasMoreElements())
    {
      String key = keys.nextElement();
      FilterEntry field = (FilterEntry) membershipFields.get(key);
      ColumnInfo column = field.getProperty();
      String value = field.getValue();
      if(column.isReadOnly())
      {
        throw ErrorFactory.createError(393220, "The column {0} is a read-only column", column.getName());
      }
      appendField(connection, pageContext, statement, column, value, body, tableName, "", "", false, indexedColumns, indexes);
    }
    appendFields(schema, body, "", indexedColumns, indexes);
    return body.toString();
  }

  /**
   * Appends a date to the connection body
   * @param path - the JSON path of the date
   * @param date - the date to add
   * @param body - the json body
   * @throws SchemaException
   */
  private static void appendDate(String path, String date, JsonBuilder body)
    throws SchemaException
  {
    // An empty date is written as is so the field is cleared instead of failing in formatDate.
    if(StringUtil.isEmpty(date))
    {
      body.put("/json/" + path, date, JsonType.STRING);
    }
    else
    {
      date = formatDate(date);
      // split into year, month and day, read from the end: '--MM-dd' has no year
      String[] dates = StringUtil.split(date, '-');
      body.put("/json/" + path + "/day", dates[dates.length - 1], JsonType.STRING);
      body.put("/json/" + path + "/month", dates[dates.length - 2], JsonType.STRING);
      if (dates.length == 3)
        body.put("/json/" + path + "/year", dates[0], JsonType.STRING);
      // Birthdays also get a text form; the path drops "/date" to place text beside the date
      // object.
      if(StringUtil.contains(path, "birthdays", true))
      {
        body.put("/json/" + StringUtil.replace(path, "/date", "") + "/text", date, JsonType.STRING);
      }
    }
  }

  /**
   * Funnels the contact fields to the body
   * @param connection
   * @param tempTable
   * @param body
   * @param isBatch
   * @param urlPrefix
   * @param tableName
   * @param operationType
   * @throws SchemaException
   */
  private static void appendContactFields(ConnectionContext connection, String tempTable, JsonBuilder body, boolean isBatch, String urlPrefix, String tableName, OperationType operationType) throws SchemaException
  {
    try
    {
      // tempTable names a temp table as name#TEMP; the part before the last '#' picks the schema, with
      // ClientData using the caller's table schema instead.
      DataRecord[] rows = TempStore.read(connection.getTempStorage(), tempTable, tempTable, "", true, true);
      String metadataTable = tempTable.substring(0, tempTable.lastIndexOf('#'));
      TableSchema schema = null;
      if(StringUtil.areEqual(metadataTable, "ClientData"))
      {
        schema = ProviderUtil.getSchema(connection, tableName);
      }
      else
      {
        schema = ProviderUtil.getSchema(connection, metadataTable);
      }
      for (int r = 0; r < rows.length; r++)
      {
        DataRecord row = rows[r];
        for (ColumnInfo col : schema.getColumns())
        {
          String overidePrefix = "";
          if (isBatch)
          {
            if(operationType == OperationType.INSERT)
            {
              // Batch inserts address each row as its own contact; other batch operations use the
              // contacts/prefix path.
              overidePrefix = "contacts[" + r + "]/contactPerson/";
            }
            else
            {
              overidePrefix = "contacts/" + urlPrefix + "/";
            }
          }
          String parentPath = StringUtil.replace(col.getProperty("other:inupdateName"), "[0]", "[" + r + "]");
          String fieldPath = isBatch ? operationType == OperationType.INSERT ? "contacts[" + r + "]/contactPerson/" + parentPath : "contacts/" + urlPrefix + "/" + parentPath : parentPath;
          String colValue = row.get(col.getName());
          if(!StringUtil.isEmpty(colValue))
          {
            if (StringUtil.areEqual(col.getName(), "StartDate") || StringUtil.areEqual(col.getName(), "EndDate"))
            {
              // StartDate and EndDate are split into day, month and year objects; all other
              // non-empty values are written directly.
              appendDate(overidePrefix + fieldPath, colValue, body);
            }
            else
            {
              body.put("/json/" + fieldPath, row.get(col.getName()), ProviderUtil.toJsonType(col.getDataType(), JsonType.STRING));
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Sends the request to the People API
   * @param connection
   * @param pageContext
   * @param command
   * @param body
   * @param successPath
   * @throws SchemaException
   */
  protected static void sendRequest(ConnectionContext connection, ResultWriter pageContext, String command, String body, String successPath) throws SchemaException
  {
    RequestSettings request = newPeopleRequest(connection, command);
    // set the content type
    request.setContentType("application/json");
    // connect and send the payload
    HttpConnection httpConnection;
    try
    {
      httpConnection = new HttpConnection(request);
      httpConnection.setResultPath(successPath);
      httpConnection.setBody(body);
      httpConnection.execute("POST");
    }
    catch (Exception e)
    {
      // Failures are rethrown, so the Success row is only written on success with "true".
      throw ErrorFactory.wrap(e);
    }
    pageContext.setValue("Success", "true");
    pageContext.flushRow();
  }

  /**
   * Generates the list of fields to return
   * @param schema - the schema
   * @param qualifiers - a list of query terms where the name is in the column.
   * @return - the generated list of fields
   * @throws SchemaException
   */
  public static String buildFieldList(TableSchema schema, java.util.List<? extends ColumnReference> qualifiers) throws SchemaException
  {
    StringBuilder fieldList = new StringBuilder();
    // append the qualifiers.
    for(ColumnReference qualifier : qualifiers)
    {
      ColumnInfo column = schema.getColumn(qualifier.getName());
      if(!StringUtil.areEqual(column.getName(), "Id"))
      {
        // use the updateName if available
        String columnName =  StringUtil.isEmpty(column.getProperty("other:updateName")) ? column.getProperty("other:internalname") : column.getProperty("other:updateName");
        // A column is skipped if its name is already an entry of the list, case-insensitive, so
        // shared update names are listed once.
        if(!StringUtil.contains(StringUtil.split(fieldList.toString(), ','), columnName))
        {
          if(fieldList.length() > 0)
          {
            fieldList.append(",");
          }
          fieldList.append(columnName);
        }
      }
    }
    return fieldList.toString();
  }

  /**
   * Normalizes to the date format '1900-01-01', or '--01-01' for dates without a year
   * @param date - the date string
   * @return the normalized date
   * @throws SchemaException
   */
  private static String formatDate(String date) throws SchemaException
  {
    String formattedDate = "";
    try
    {
      formattedDate = DateValue.parse(date).format("yyyy-MM-dd");
    }
    catch (Exception e)
    {
      // fall back to month and day formats without a year
      formattedDate = DateValue.parseWithFormats(date, "MM-dd,dd-MM,MM/dd,dd/MM").format("--MM-dd");
    }
    return  formattedDate;
  }

  /**
   * Appends the field to the table body
   * @param connection - the connection
   * @param col - the column
   * @param value - the value
   * @param body - JSON body
   * @param tableName - the table name
   * @param urlPrefix - the contact path prefix, passed on to appendContactFields
   *
   * @throws SchemaException
   */
  public static void appendField(ConnectionContext connection, ResultWriter pageContext, ParsedStatement statement, ColumnInfo col, String value, JsonBuilder body, String tableName, String urlPrefix,  String transformPrefix, boolean batch, Hashtable<String,String> indexedColumns, Hashtable<String, Integer> indexes)
    throws SchemaException
  {
    String columnName = col.getName();
    int columnType = col.getDataType();
    // Array columns marked custom are deferred to appendFields; other array columns are written
    // now with their own indexes.
    if(!StringUtil.isEmpty(col.getProperty("other:isArray")))
    {
      if(StringUtil.toBoolean(col.getProperty("other:iscustom"), false))
      {
        // Null becomes "" because Hashtable rejects null values.
        if (value == null) value = "";
        // append to custom fields array
        indexedColumns.put(columnName, value);
      }
      else
      {
        // append the indexed values
        appendIndexedField(col, body, value, transformPrefix, indexedColumns, indexes);
      }
    }
    else
    {
      String updatePath = StringUtil.firstNonEmpty(col.getProperty("other:inupdateName"), col.getProperty("other:internalname"));
      // birthdays are written as a date object
      if(StringUtil.areEqual(columnName, "Birthday"))
      {
        if(StringUtil.isEmpty(value))
        {
          appendDate(transformPrefix +  "birthdays", value, body);
        }
        else
        {
          appendDate(transformPrefix + col.getProperty("other:inupdateName"), value, body);
        }
      }
      else if(!StringUtil.isEmpty(col.getProperty("other:aggregate")))
      {
        // values held in a temporary table are expanded into nested JSON
        if(StringUtil.endsWith(value, "#TEMP", false))
        {
          appendContactFields(connection, value, body, batch, urlPrefix, tableName, statement.getOperationType());
        }
        else
        {
          body.put("/json/" + transformPrefix + updatePath, value, JsonType.RAW);
        }
      }
      else
      {
        // date and timestamp values are sent as yyyy-MM-dd
        if(columnType == Types.TIMESTAMP || columnType == Types.DATE)
        {
          value = DateValue.parseValue(value, false, true).format("yyyy-MM-dd");
        }
        body.put("/json/" + transformPrefix + updatePath, value, ProviderUtil.toJsonType(columnType, JsonType.STRING));
      }
    }
  }
}
