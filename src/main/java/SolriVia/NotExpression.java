/*
 * Wraps one operand expression, fixed at construction and returned unchanged by its getter.
 */
package SolriVia;

public class NotExpression implements QueryExpression {
  private final QueryExpression operand;

  public NotExpression(QueryExpression operand) {
    this.operand = operand;
  }

  public QueryExpression getOperand() {
    return operand;
  }
}
