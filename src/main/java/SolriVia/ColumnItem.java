package SolriVia;

/**
 * A column of a statement's column list, with the value an INSERT or UPDATE gives it (null in a
 * SELECT).
 */
public class ColumnItem extends ColumnReference {
  private final QueryExpression value;

  public ColumnItem(String name, QueryExpression value) {
    super(name);
    // Null for the columns of a SELECT.
    this.value = value;
  }

  public QueryExpression getValue() {
    return value;
  }
}
