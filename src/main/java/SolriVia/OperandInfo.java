package SolriVia;

/**
 * One side of a predicate once resolved: for a column its definition and the value of the
 * attribute asked for, for a literal its text, for an IN list its texts.
 */
public class OperandInfo {
  /**
   * Public fields without checks; any not filled stay null.
   */
  public ColumnInfo property;
  public String value;
  public String[] values;
}
