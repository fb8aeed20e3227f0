package SolriVia;

/**
 * A constant; null stands for SQL NULL.
 */
public class LiteralExpression implements QueryExpression {
  private final Object value;

  public LiteralExpression(Object value) {
    // Kept as given; null stands for SQL NULL.
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
