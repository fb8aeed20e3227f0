package SolriVia;

/**
 * The columns of a provider table, in script order.
 */
public class TableSchema {
  private final ColumnInfo[] columns;

  public TableSchema(ColumnInfo[] columns) {
    this.columns = columns;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public ColumnInfo getColumn(int index) {
    // Zero-based index; an index out of range throws ArrayIndexOutOfBoundsException.
    return columns[index];
  }

  /** The column with the name in any case, or null. */
  public ColumnInfo getColumn(String name) {
    for (ColumnInfo column : columns) {
      // When two columns differ only in case, the first one wins.
      if (column.getName().equalsIgnoreCase(name))
        return column;
    }
    return null;
  }
}
