package SolriVia;

/**
 * A filter in the form it is written into the request: the parameter name, its value and the
 * column it belongs to.
 */
public class FilterTerm {
  /**
   * Public fields, all strings; operator is text here, unlike FilterEntry's ComparisonOperator.
   */
  public String name;
  public String value;
  public String propertyName;
  public String operator;

  public FilterTerm(String name, String value, String propertyName, String operator) {
    this.name = name;
    this.value = value;
    this.propertyName = propertyName;
    this.operator = operator;
  }
}
