package SolriVia;

/**
 * A comparison such as Id = 'g1', Id IN ('g1','g2') or CONTAINS(Name, 'x') = 'true'. The operator
 * is given by its text; text that names no ComparisonOperator makes a CUSTOM operator.
 */
public class PredicateExpression implements QueryExpression {
  private final QueryExpression left;
  private final String operatorName;
  private final QueryExpression right;

  public PredicateExpression(QueryExpression left, String operatorName, QueryExpression right) {
    this.left = left;
    this.operatorName = operatorName;
    this.right = right;
  }

  public QueryExpression getLeftExpression() {
    return left;
  }

  public QueryExpression getRightExpression() {
    return right;
  }

  public String getOperatorName() {
    return operatorName;
  }

  public ComparisonOperator getOperator() {
    // The text is parsed again on every call and is never cached.
    ComparisonOperator operator = OperatorUtils.parseOperator(operatorName);
    return operator == null ? ComparisonOperator.CUSTOM : operator;
  }

  /**
   * This is the raw operator text, also when it names a known operator.
   */
  public String getCustomOperator() {
    return operatorName;
  }
}
