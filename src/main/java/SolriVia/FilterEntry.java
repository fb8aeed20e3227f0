package SolriVia;

/**
 * A filter or column value the provider sends: a name, its value, the operator and the column it
 * came from (null when it names a request parameter directly).
 */
public class FilterEntry {
  private String name;
  private String value;
  private ComparisonOperator operator;
  private ColumnInfo property;

  /**
   * All fields stay null; operator has no setter, so it stays null too.
   */
  public FilterEntry() {
  }

  public FilterEntry(String name, String value, ComparisonOperator operator, ColumnInfo property) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.property = property;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public ColumnInfo getProperty() {
    return property;
  }

  public void setProperty(ColumnInfo property) {
    this.property = property;
  }
}
