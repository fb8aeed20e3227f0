package SolriVia;

public final class OperatorUtils {
  private OperatorUtils() {
  }

  /** The operator named by the text (case-insensitive, surrounding blanks ignored), or null. */
  public static ComparisonOperator parseOperator(String text) {
    if (text == null)
      return null;
    String name = text.trim();
    for (ComparisonOperator operator : ComparisonOperator.values()) {
      // Operators without a symbol are skipped, so parsing never returns them.
      if (operator.getSymbol() != null && operator.getSymbol().equalsIgnoreCase(name))
        return operator;
    }
    return null;
  }

  /**
   * Gives the constant's upper-case name, e.g. "SELECT".
   */
  public static String toOperatorName(OperationType operation) {
    return operation.name();
  }
}
