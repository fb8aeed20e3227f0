/*
 * Holds one ORDER BY term of a SELECT: the column to sort on and whether its order is descending.
 */
package SolriVia;

public class OrderByTerm {
  private final ColumnReference column;
  private final boolean descending;

  public OrderByTerm(ColumnReference column, boolean descending) {
    this.column = column;
    this.descending = descending;
  }

  public ColumnReference getColumn() {
    return column;
  }

  public boolean isDescending() {
    return descending;
  }
}
