package SolriVia;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The arguments of a function call, or the values of an IN list.
 */
public class ExpressionList extends ArrayList<QueryExpression> implements QueryExpression {
  public ExpressionList(QueryExpression... items) {
    // The items are copied into the ArrayList, so the list can grow.
    super(Arrays.asList(items));
  }
}
