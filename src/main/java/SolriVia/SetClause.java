package SolriVia;

import java.util.List;

/**
 * The SET clause of an UPDATE: the columns it sets and, for a bulk UPDATE, the query whose rows
 * (an Id and the new values each) feed it; null otherwise.
 */
public class SetClause {
  private final List<ColumnItem> columns;
  private final ParsedStatement subquery;

  public SetClause(List<ColumnItem> columns, ParsedStatement subquery) {
    this.columns = columns;
    // The subquery is null unless this is a bulk UPDATE.
    this.subquery = subquery;
  }

  public List<ColumnItem> getColumns() {
    return columns;
  }

  public ParsedStatement getSubquery() {
    return subquery;
  }
}
