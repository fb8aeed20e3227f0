/*
 * A function call in a query expression tree: its name and argument list, both fixed at
 * construction.
 */
package SolriVia;

public class FunctionCallExpression implements QueryExpression {
  private final String name;
  private final ExpressionList arguments;

  public FunctionCallExpression(String name, ExpressionList arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public ExpressionList getArguments() {
    return arguments;
  }
}
