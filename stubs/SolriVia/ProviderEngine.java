// Stands in for the SQL engine that loads the contacts provider (the engine is not rebuilt). It is
// the connection the provider is handed (ConnectionContext: the connection properties such as
// OAuthAccessToken and PageSize), reads SELECT text of the simple forms
//   SELECT * FROM [Table] [WHERE Column = 'value' | Column IN ('a', 'b') [AND|OR ...]]
// into a statement, builds the result writer with the table's schema and the page provider, and
// calls the SELECT handler (ContactsPageLoader) once per page while it hands the page provider a
// next page token; of the rows written it gives those that meet the WHERE clause (a column a row
// leaves empty, such as an input column like SearchTerms, is left to the provider). It is also
// the engine's local query service: it holds the session's temporary tables (name#TEMP), which
// its SELECT reads, and keeps the per-id result rows that bulk operations hand it.
package SolriVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProviderEngine implements ConnectionContext, QueryExecutor {
  private static final Pattern TOKEN = Pattern.compile("\\s*(\\[[^\\]]*\\]|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|\\w+|<>|!=|<=|>=|[=<>(),*])");
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, List<DataRecord>> tempTables = new TreeMap<String, List<DataRecord>>(String.CASE_INSENSITIVE_ORDER);
  private final List<DataRecord> results = new ArrayList<DataRecord>();

  /** A connection with the given properties (names in any case). */
  public ProviderEngine(Map<String, String> properties) {
    this.properties.putAll(properties);
  }

  @Override
  public String getProperty(String name) {
    return properties.get(name);
  }

  /** The temporary tables by name: TempStore reads them. */
  @Override
  public Object getTempStorage() {
    return tempTables;
  }

  /** Fills the temporary table (a name ending in #TEMP) with the rows, as an INSERT into it does. */
  public void setTempTable(String name, DataRecord... rows) {
    tempTables.put(name, new ArrayList<DataRecord>(Arrays.asList(rows)));
  }

  @Override
  public QueryExecutor getQueryExecutor() {
    return this;
  }

  /** Runs the statement's SELECT text, or gives all rows of the table it names. */
  @Override
  public DataRecord[] executeQuery(SqlStatement statement) throws SchemaException {
    String text = statement.getText().trim();
    if (text.regionMatches(true, 0, "SELECT", 0, 6))
      return query(text);
    return select(text.replaceAll("^\\[|\\]$", ""), null, text).toArray(new DataRecord[0]);
  }

  @Override
  public void addResults(List<DataRecord> rows) {
    results.addAll(rows);
  }

  /** The per-id result rows bulk operations handed over, in order. */
  public List<DataRecord> getResults() {
    return results;
  }

  /** Runs SELECT text of the forms above. */
  @Override
  public DataRecord[] query(String sql) throws SchemaException {
    List<String> tokens = new ArrayList<String>();
    Matcher token = TOKEN.matcher(sql);
    int end = 0;
    while (token.find() && token.start() == end) {
      tokens.add(token.group(1));
      end = token.end();
    }
    if (!sql.substring(end).isBlank())
      throw ErrorFactory.createError(0, "Cannot read the statement at: {0}", sql.substring(end));
    Iterator<String> words = tokens.iterator();
    expect(words, "SELECT");
    expect(words, "*");
    expect(words, "FROM");
    String table = next(words).replaceAll("^\\[|\\]$", "");
    QueryExpression where = null;
    if (words.hasNext()) {
      expect(words, "WHERE");
      where = predicate(words);
      // Conditions combine left to right, so a OR b AND c reads as (a OR b) AND c, unlike SQL,
      // where AND binds first.
      while (words.hasNext()) {
        LogicalOperator operator = next(words).equalsIgnoreCase("AND") ? LogicalOperator.And : LogicalOperator.Or;
        where = new BinaryExpression(where, operator, predicate(words));
      }
    }
    return select(table, where, sql).toArray(new DataRecord[0]);
  }

  /** Runs SELECT * on the table with the WHERE clause (null for none); text is the statement's text. */
  public List<DataRecord> select(String table, QueryExpression where, String text) throws SchemaException {
    if (tempTables.containsKey(table))
      return matching(tempTables.get(table), where);
    ResultWriter writer = new ResultWriter(this, ProviderUtil.getSchema(this, table));
    PageProvider pages = new PageProvider();
    writer.set("PageProvider", pages);
    ParsedStatement operation = new ParsedStatement(new SelectStatement(table, new ArrayList<ColumnItem>(), where), OperationType.SELECT, text);
    String nextPage = null;
    do {
      writer.set("rows@next", nextPage);
      pages.setNextPageToken(null);
      new ContactsPageLoader().execute(this, operation, new ExecutionArgs(writer));
      nextPage = pages.getNextPageToken();
    } while (!StringUtil.isEmpty(nextPage));
    return matching(writer.getRows(), where);
  }

  private static List<DataRecord> matching(List<DataRecord> rows, QueryExpression where) {
    List<DataRecord> kept = new ArrayList<DataRecord>();
    for (DataRecord row : rows) {
      if (where == null || meets(row, where))
        kept.add(row);
    }
    return kept;
  }

  /** Whether the row meets the clause (=, <>, IN, AND, OR); other comparisons are left to the provider. */
  private static boolean meets(DataRecord row, QueryExpression where) {
    if (where instanceof BinaryExpression) {
      BinaryExpression both = (BinaryExpression)where;
      boolean left = meets(row, both.getLeft());
      boolean right = meets(row, both.getRight());
      return both.getOperator() == LogicalOperator.And ? left && right : left || right;
    }
    PredicateExpression predicate = (PredicateExpression)where;
    String value = row.get(((ColumnReference)predicate.getLeftExpression()).getName());
    QueryExpression operand = predicate.getRightExpression();
    // A row whose value is null passes, unlike SQL, where a comparison with NULL never keeps the
    // row.
    if (value == null)
      return true;
    switch (predicate.getOperator()) {
    case EQUAL:
      // Values compare as text, so '1.0' and '1' differ, where SQL compares numbers by value.
      return value.equals(((LiteralExpression)operand).getValue());
    case NOT_EQUAL:
      return !value.equals(((LiteralExpression)operand).getValue());
    case IN:
      for (QueryExpression item : (ExpressionList)operand) {
        if (value.equals(((LiteralExpression)item).getValue()))
          return true;
      }
      return false;
    default:
      return true;
    }
  }

  private static QueryExpression predicate(Iterator<String> words) throws SchemaException {
    ColumnReference column = new ColumnReference(next(words));
    String operator = next(words);
    if (!operator.equalsIgnoreCase("IN"))
      return new PredicateExpression(column, operator, literal(next(words)));
    expect(words, "(");
    ExpressionList values = new ExpressionList();
    do
      values.add(literal(next(words)));
    while (next(words).equals(","));
    return new PredicateExpression(column, "IN", values);
  }

  private static LiteralExpression literal(String text) {
    return new LiteralExpression(text.startsWith("'") ? text.substring(1, text.length() - 1).replace("''", "'") : text);
  }

  private static String next(Iterator<String> words) throws SchemaException {
    if (!words.hasNext())
      throw ErrorFactory.createError(0, "Unexpected end of the statement.");
    return words.next();
  }

  private static void expect(Iterator<String> words, String word) throws SchemaException {
    String found = next(words);
    if (!found.equalsIgnoreCase(word))
      throw ErrorFactory.createError(0, "Expected {0} but found {1}.", word, found);
  }
}
