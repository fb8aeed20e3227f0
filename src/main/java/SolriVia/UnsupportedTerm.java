package SolriVia;

/**
 * A term the provider could not turn into a filter; the engine evaluates it itself.
 */
public class UnsupportedTerm {
  private final QueryExpression expression;
  /**
   * Records which clause the expression belongs to, alongside the expression.
   */
  private final ClauseKind clause;

  public UnsupportedTerm(QueryExpression expression, ClauseKind clause) {
    this.expression = expression;
    this.clause = clause;
  }

  public QueryExpression getExpression() {
    return expression;
  }

  public ClauseKind getClause() {
    return clause;
  }
}
