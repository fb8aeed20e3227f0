package SolriVia;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Look-ups of the provider: table properties and columns read from the table scripts of
 * GoogleContactsSchemas, the operands of a WHERE clause, and the request path and query string
 * built from the filters.
 */
public final class ProviderUtil {
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]*)\\}");

  private ProviderUtil() {
  }

  /**
   * The properties of the table whose script is named tableName + ".rsd". An unknown table gives
   * null, or an error when required.
   */
  public static TableInfo getTableInfo(ConnectionContext connection, String tableName, boolean required) throws SchemaException {
    // A table script wins over a contact group of the same name. The group lookup, which sends a
    // request, runs only when no script exists.
    Element info = readInfo(tableName);
    if (info == null) {
      TableInfo group = getGroupTable(connection, tableName);
      if (group != null)
        return group;
      if (required)
        throw ErrorFactory.createError(393220, "The table {0} does not exist.", tableName);
      return null;
    }
    return new TableInfo(info.getAttribute("title"), attributes(info));
  }

  /** The columns of the table: the attr and input elements of its script's info element. */
  public static TableSchema getSchema(ConnectionContext connection, String tableName) throws SchemaException {
    Element info = readInfo(tableName);
    // A group table has ContactsInternal's columns.
    if (info == null && getGroupTable(connection, tableName) != null)
      info = readInfo("ContactsInternal");
    if (info == null)
      throw ErrorFactory.createError(393220, "The table {0} does not exist.", tableName);
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    NodeList children = info.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Columns are numbered from 1 in document order, counting only attr and input elements.
      if (child instanceof Element && (child.getNodeName().equals("attr") || child.getNodeName().equals("input")))
        columns.add(new ColumnInfo(((Element)child).getAttribute("name"), info.getAttribute("title"), attributes((Element)child), columns.size() + 1));
    }
    return new TableSchema(columns.toArray(new ColumnInfo[0]));
  }

  /**
   * The table named after a contact group (the name in any case), or null when the connection's
   * account has no such group: ContactsInternal's properties with the group's id as groupId and
   * other:entity Contacts; it is listed through people/me/connections and searched through
   * people:searchContacts, several of its contacts are read through people:batchGet (from
   * ContactsInternal's subrelativexpath), updated through people:batchUpdateContacts (bulk UPDATE)
   * and deleted through people:batchDeleteContacts.
   */
  private static TableInfo getGroupTable(ConnectionContext connection, String tableName) throws SchemaException {
    if (connection == null || tableName == null)
      return null;
    // Only one page of at most 1000 groups is read.
    HttpConnection request = new HttpConnection(ContactRequests.newPeopleRequest(connection, "contactGroups?groupFields=name&pageSize=1000"));
    request.setParser(new JsonResponseParser());
    for (Object group : JsonResponseParser.select(new JSONObject(request.execute("GET")), "/json/contactGroups", true)) {
      // Names are compared ignoring case, and the first matching group wins.
      if (tableName.equalsIgnoreCase(((JSONObject)group).optString("name"))) {
        // The script is parsed anew on each call, so the puts below change only this table's map.
        Map<String, String> properties = attributes(readInfo("ContactsInternal"));
        // A resourceName such as "contactGroups/abc" gives "abc".
        properties.put("groupId", StringUtil.split(((JSONObject)group).getString("resourceName"), '/')[1]);
        properties.put("other:entity", "Contacts");
        properties.put("other:select", "people/me/connections;people:batchGet;people:searchContacts;people/{resourceName}");
        properties.put("other:relativexpath", "/json/connections;/json/results/person;" + properties.get("other:subrelativexpath"));
        properties.put("other:update", properties.get("other:update") + ";people:batchUpdateContacts");
        properties.put("other:delete", properties.get("other:delete") + ";people:batchDeleteContacts");
        properties.put("other:supportsbulkupdate", "true");
        return new TableInfo(tableName, properties);
      }
    }
    return null;
  }

  /**
   * The record's values (by key in lower case, as DataRecord.toMap gives them) as the table's
   * columns: each column takes the value under its attribute (e.g. other:internalname), or under
   * its own name when that gives none; of several occurrences the first.
   */
  public static DataRecord toColumns(Map<String, Object> values, TableSchema schema, String attributeName) {
    DataRecord row = new DataRecord();
    for (ColumnInfo column : schema.getColumns()) {
      String name = column.getProperty(attributeName);
      // An empty attribute goes straight to the column name. Keys are looked up in lower case to
      // match DataRecord.toMap.
      Object value = StringUtil.isEmpty(name) ? null : values.get(name.toLowerCase());
      value = value == null ? values.get(column.getName().toLowerCase()) : value;
      // A list value contributes only its first element.
      row.put(column.getName(), value instanceof List ? (String)((List)value).get(0) : (String)value);
    }
    return row;
  }

  private static Element readInfo(String tableName) throws SchemaException {
    // Tables are found by file name: "Contacts" is read from "Contacts.rsd".
    String script = tableName == null ? null : GoogleContactsSchemas.forGoogleContacts().getScript(tableName + ".rsd");
    if (script == null)
      return null;
    try {
      NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(script))).getDocumentElement().getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        // The first child element whose name ends with ":info" is used, whatever its prefix.
        if (children.item(i) instanceof Element && children.item(i).getNodeName().endsWith(":info"))
          return (Element)children.item(i);
      }
      return null;
    }
    catch (Exception e) {
      // Parse and configuration failures are rethrown through ErrorFactory.wrap.
      throw ErrorFactory.wrap(e);
    }
  }

  private static Map<String, String> attributes(Element element) {
    // A new map is built on every call, so callers may change it freely.
    Hashtable<String, String> result = new Hashtable<String, String>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    return result;
  }

  /** Hands the per-id result rows of a bulk operation to the engine's query service (the target is unused). */
  public static void collectResults(Object target, QueryExecutor executor, List<DataRecord> rows) {
    executor.addResults(rows);
  }

  public static RequestSettings newRequest(ConnectionContext connection) {
    return new RequestSettings();
  }

  /** The literal compared with "column = literal" anywhere under ANDs/ORs of the clause, or null. */
  public static String findValue(QueryExpression expression, String columnName) {
    // Search is depth-first, left before right, so the first match in clause order wins. AND and
    // OR are not told apart.
    if (expression instanceof BinaryExpression) {
      String value = findValue(((BinaryExpression)expression).getLeft(), columnName);
      return value != null ? value : findValue(((BinaryExpression)expression).getRight(), columnName);
    }
    if (expression instanceof PredicateExpression) {
      PredicateExpression predicate = (PredicateExpression)expression;
      // Only the form column = literal counts. A literal on the left, or another operator, is not
      // matched.
      if (predicate.getOperator() == ComparisonOperator.EQUAL && predicate.getLeftExpression() instanceof ColumnReference
        && ((ColumnReference)predicate.getLeftExpression()).getName().equalsIgnoreCase(columnName)
        && predicate.getRightExpression() instanceof LiteralExpression) {
        OperandInfo operand = new OperandInfo();
        readLiteral((LiteralExpression)predicate.getRightExpression(), operand);
        return operand.value;
      }
    }
    return null;
  }

  /** How a value of the java.sql.Types code is written into JSON. */
  public static JsonType toJsonType(int dataType, JsonType defaultType) {
    switch (dataType) {
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.DOUBLE:
    case Types.DECIMAL:
      return JsonType.NUMBER;
    case Types.BOOLEAN:
      return JsonType.BOOLEAN;
    // All other types, such as VARCHAR or DATE, get the caller's default.
    default:
      return defaultType;
    }
  }

  public static void readLiteral(LiteralExpression literal, OperandInfo operand) {
    // A null literal stays null, so findValue cannot tell it from "not found".
    operand.value = literal.getValue() == null ? null : String.valueOf(literal.getValue());
  }

  /**
   * Resolves "column operator value": the left side must be a column of the table and the right
   * a literal, or for IN a list of literals. Returns false for any other form.
   */
  public static boolean resolvePredicate(PredicateExpression predicate, OperandInfo left, OperandInfo right, TableSchema schema, ComparisonOperator operator, String attributeName) {
    // The left operand is set before the right side is checked, so it stays set even when false is
    // returned.
    if (!(predicate.getLeftExpression() instanceof ColumnReference)
      || !resolveColumn((ColumnReference)predicate.getLeftExpression(), left, schema, attributeName))
      return false;
    QueryExpression value = predicate.getRightExpression();
    if (value instanceof LiteralExpression) {
      readLiteral((LiteralExpression)value, right);
      return true;
    }
    if (operator != ComparisonOperator.IN || !(value instanceof ExpressionList))
      return false;
    ExpressionList list = (ExpressionList)value;
    // The array is sized first. A non-literal item returns false with the array only partly
    // filled.
    right.values = new String[list.size()];
    OperandInfo item = new OperandInfo();
    for (int i = 0; i < list.size(); i++) {
      if (!(list.get(i) instanceof LiteralExpression))
        return false;
      readLiteral((LiteralExpression)list.get(i), item);
      right.values[i] = item.value;
    }
    return true;
  }

  /**
   * Sets the operand to the table's column and to the column's attribute (its name when the
   * attribute is empty). Returns false when the table has no such column.
   */
  public static boolean resolveColumn(ColumnReference reference, OperandInfo operand, TableSchema schema, String attributeName) {
    ColumnInfo column = schema.getColumn(reference.getName());
    if (column == null)
      return false;
    operand.property = column;
    // An empty attribute falls back to the column name.
    operand.value = StringUtil.isEmpty(column.getProperty(attributeName)) ? column.getName() : column.getProperty(attributeName);
    return true;
  }

  /** Whether the comma-separated operator list names the operator; no list allows only =. */
  public static boolean supportsOperator(String operators, ComparisonOperator operator) {
    // Blank or null lists allow only EQUAL.
    if (StringUtil.isEmpty(operators))
      return operator == ComparisonOperator.EQUAL;
    for (String name : StringUtil.split(operators, ',')) {
      // Names are trimmed and compared ignoring case, e.g. "=, IN". Names that are not known never
      // match.
      if (OperatorUtils.parseOperator(name) == operator)
        return true;
    }
    return false;
  }

  /**
   * Picks the request path among the entries: of those whose {placeholders} the terms all supply,
   * the one that uses the most of them (the first on a tie). Its placeholders are filled with the
   * terms' values, and the terms used are taken out of the list. Terms match a placeholder by
   * name, or by column name when useInternalName is false. An entry is used as it is when no
   * entry can be filled. Without includeName the path is left out and "" returned.
   */
  public static String buildFilterString(ArrayList<FilterTerm> terms, String[] entries, boolean useInternalName, boolean includeName) {
    // When no entry can be filled, the first entry is used as written.
    String chosen = entries.length > 0 ? entries[0] : "";
    // Entries with every placeholder filled score 0 or more, so they all beat this starting value.
    int mostUsed = -1;
    for (String entry : entries) {
      int used = 0;
      Matcher placeholder = PLACEHOLDER.matcher(entry);
      // One unmatched placeholder sets the score to -1 and stops the count. For example, with a
      // resourceName term, "people/me/connections" scores 0 and "people/{resourceName}" scores 1,
      // so the second is chosen.
      while (used >= 0 && placeholder.find())
        used = findTerm(terms, placeholder.group(1), useInternalName) == null ? -1 : used + 1;
      if (used > mostUsed) {
        chosen = entry;
        mostUsed = used;
      }
    }
    StringBuffer path = new StringBuffer();
    Matcher placeholder = PLACEHOLDER.matcher(chosen);
    while (placeholder.find()) {
      FilterTerm term = findTerm(terms, placeholder.group(1), useInternalName);
      if (term != null) {
        terms.remove(term);
        // URLEncoder turns a space into '+', and a path needs %20. A literal '+' has already
        // become %2B and is not affected. quoteReplacement keeps '$' and '\' in values literal.
        placeholder.appendReplacement(path, Matcher.quoteReplacement(encode(term.value).replace("+", "%20")));
      }
    }
    // Placeholders with no term are copied through as they stand.
    placeholder.appendTail(path);
    // The used terms are removed even when "" is returned.
    return includeName ? path.toString() : "";
  }

  private static FilterTerm findTerm(ArrayList<FilterTerm> terms, String name, boolean useInternalName) {
    for (FilterTerm term : terms) {
      // The first term whose name matches, ignoring case, is used.
      if (name.equalsIgnoreCase(useInternalName ? term.name : term.propertyName))
        return term;
    }
    return null;
  }

  /** The terms as URL-encoded name=value pairs joined by '&', after a '?' when startQuery is set. */
  public static String buildArgumentString(ArrayList<FilterTerm> terms, boolean startQuery) {
    StringBuilder arguments = new StringBuilder();
    for (FilterTerm term : terms) {
      // Empty terms give "" with no '?'. For example, (pageSize, 10) and (q, a b) give
      // "?pageSize=10&q=a+b".
      arguments.append(arguments.length() == 0 ? (startQuery ? "?" : "") : "&");
      arguments.append(encode(term.name)).append('=').append(encode(term.value));
    }
    return arguments.toString();
  }

  private static String encode(String value) {
    // A null value is encoded as "", which gives "name=".
    return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
  }
}
