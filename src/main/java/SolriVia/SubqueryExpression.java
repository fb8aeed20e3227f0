package SolriVia;

/**
 * A nested SELECT used as a term.
 */
public class SubqueryExpression implements QueryExpression {
  /**
   * The inner SELECT, held as a complete QueryStatement of its own.
   */
  private final QueryStatement query;

  public SubqueryExpression(QueryStatement query) {
    this.query = query;
  }

  public QueryStatement getQuery() {
    return query;
  }
}
