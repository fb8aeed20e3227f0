package SolriVia;

/**
 * The filter of a DELETE: for a bulk DELETE, the query (a table whose first column holds the ids)
 * that feeds it; null otherwise.
 */
public class DeleteFilter {
  private final QueryStatement sourceQuery;

  /**
   * A null query is stored as given; getSourceQuery then returns null.
   */
  public DeleteFilter(QueryStatement sourceQuery) {
    this.sourceQuery = sourceQuery;
  }

  public QueryStatement getSourceQuery() {
    return sourceQuery;
  }
}
