package SolriVia;

/**
 * A statement the engine hands to a handler, with the operation it performs and the SQL text it
 * was read from (empty when it was not read from text).
 */
public class ParsedStatement {
  private final QueryStatement query;
  private final OperationType operationType;
  private final String text;

  public ParsedStatement(QueryStatement query, OperationType operationType) {
    // Text is never null through this constructor.
    this(query, operationType, "");
  }

  public ParsedStatement(QueryStatement query, OperationType operationType, String text) {
    this.query = query;
    this.operationType = operationType;
    this.text = text;
  }

  public QueryStatement getQuery() {
    return query;
  }

  public OperationType getOperationType() {
    return operationType;
  }

  public String getText() {
    return text;
  }
}
