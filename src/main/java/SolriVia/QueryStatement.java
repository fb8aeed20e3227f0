package SolriVia;

import java.util.List;

/**
 * A statement on one provider table: its columns (with their values for INSERT and UPDATE) and
 * its WHERE clause.
 */
public class QueryStatement {
  private final String tableName;
  private final List<ColumnItem> columns;
  private final QueryExpression where;

  public QueryStatement(String tableName, List<ColumnItem> columns, QueryExpression where) {
    this.tableName = tableName;
    // The list is held, not copied, so later changes by the caller show through getColumns.
    this.columns = columns;
    this.where = where;
  }

  public String getTableName() {
    return tableName;
  }

  public List<ColumnItem> getColumns() {
    return columns;
  }

  public QueryExpression getWhere() {
    return where;
  }
}
