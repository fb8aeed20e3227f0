package SolriVia;

/**
 * A statement the engine hands to a handler, with the operation it performs.
 */
public class ParsedStatement {
  private final QueryStatement query;
  private final OperationType operationType;

  public ParsedStatement(QueryStatement query, OperationType operationType) {
    this.query = query;
    this.operationType = operationType;
  }

  public QueryStatement getQuery() {
    return query;
  }

  public OperationType getOperationType() {
    return operationType;
  }
}
