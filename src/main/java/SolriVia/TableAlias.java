package SolriVia;

/**
 * The handler a response is read for; each handler passes itself. It is called once per record
 * read, with the result writer whose current record holds it.
 */
public interface TableAlias {
  /**
   * Declared to throw SchemaException, so a handler can fail the read.
   */
  void onResponse(ResultWriter writer) throws SchemaException;
}
