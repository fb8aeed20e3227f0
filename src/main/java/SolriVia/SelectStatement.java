/*
 * Adds to a table statement a SELECT's HAVING clause and ORDER BY terms; the short constructor
 * leaves HAVING null and starts an empty, modifiable ORDER BY list.
 */
package SolriVia;

import java.util.ArrayList;
import java.util.List;

public class SelectStatement extends QueryStatement {
  private final QueryExpression having;
  private final List<OrderByTerm> orderByTerms;

  public SelectStatement(String tableName, List<ColumnItem> columns, QueryExpression where) {
    this(tableName, columns, where, null, new ArrayList<OrderByTerm>());
  }

  public SelectStatement(String tableName, List<ColumnItem> columns, QueryExpression where, QueryExpression having, List<OrderByTerm> orderByTerms) {
    super(tableName, columns, where);
    this.having = having;
    this.orderByTerms = orderByTerms;
  }

  /** The operation the statement performs. */
  public OperationType getSortOrder() {
    // Returns SELECT whatever the terms hold; each term's sort direction is read from
    // OrderByTerm.isDescending.
    return OperationType.SELECT;
  }

  public QueryExpression getHaving() {
    return having;
  }

  public List<OrderByTerm> getOrderByTerms() {
    return orderByTerms;
  }
}
