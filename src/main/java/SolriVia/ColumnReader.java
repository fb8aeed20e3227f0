package SolriVia;

class ColumnReader implements ValueReader
{
  private ColumnInfo column;
  private int index;

  public ColumnReader(ColumnInfo column, int index)
  {
    this.column = column;
    this.index = index;
  }

  @Override
  public boolean isReady()
  {
    return true;
  }

  /**
   * The row argument selects the row; the value comes from the column's ordinal.
   */
  @Override
  public Object read(RowSource input, int row) throws Exception
  {
    return input.getValue(column.getOrdinal(), row);
  }

  @Override
  public String readString(RowSource input) throws Exception
  {
    return null;
  }

  @Override
  public ColumnInfo getColumn()
  {
    // The returned column carries this reader's index, not the wrapped column's ordinal.
    return new ColumnInfo(index, column);
  }
}
