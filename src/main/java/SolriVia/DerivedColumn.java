package SolriVia;

/**
 * A selected column computed from an expression rather than read from the table.
 */
public class DerivedColumn extends ColumnItem {
  public DerivedColumn(String alias, QueryExpression expression) {
    // The expression gives the value; the alias is passed on unchanged.
    super(alias, expression);
  }
}
