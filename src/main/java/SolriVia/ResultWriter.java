package SolriVia;

/**
 * The engine's result of a statement: the provider sets the values of a row and flushes it.
 */
public interface ResultWriter {
  void setValue(String name, String value);

  void flushRow() throws SchemaException;
}
