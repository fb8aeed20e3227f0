package SolriVia;

/**
 * The comparison of a predicate, with the text that names it in a statement and in a column's
 * other:supportedoperators list. CUSTOM stands for any other operator text.
 */
public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="),
  /**
   * getSymbol returns null for CUSTOM. The word operators are in lower case.
   */
  LIKE("like"), IN("in"), CONTAINS("contains"), CUSTOM(null);

  private final String symbol;

  ComparisonOperator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
