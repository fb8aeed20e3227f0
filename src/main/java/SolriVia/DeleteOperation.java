package SolriVia;

/**
 * A DELETE handed to the provider: the statement (table and WHERE) and its filter.
 */
public class DeleteOperation extends ParsedStatement {
  private final DeleteFilter filter;

  public DeleteOperation(QueryStatement query, String text, DeleteFilter filter) {
    // The type is fixed to DELETE whatever the query holds.
    super(query, OperationType.DELETE, text);
    this.filter = filter;
  }

  public DeleteFilter getFilter() {
    return filter;
  }
}
