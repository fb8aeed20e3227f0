/*
 * A logical AND or OR node of a query expression; both operands are expressions themselves, so
 * nested conditions form a tree of these nodes, fixed at construction.
 */
package SolriVia;

/**
 * Two terms joined by AND or OR.
 */
public class BinaryExpression implements QueryExpression {
  private final QueryExpression left;
  private final LogicalOperator operator;
  private final QueryExpression right;

  public BinaryExpression(QueryExpression left, LogicalOperator operator, QueryExpression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public QueryExpression getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public QueryExpression getRight() {
    return right;
  }
}
