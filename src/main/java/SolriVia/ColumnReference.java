package SolriVia;

/**
 * A column named in a statement.
 */
public class ColumnReference implements QueryExpression {
  private final String name;

  public ColumnReference(String name) {
    // The name as written in the statement.
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
