package SolriVia;

/**
 * The engine's connection as the provider sees it: the connection properties, the temporary
 * storage of the session, SELECT statements run through the engine (and so through the
 * provider's SELECT handler), and the engine's local query service.
 */
public interface ConnectionContext {
  String getProperty(String name);

  Object getTempStorage();

  /**
   * A failed statement surfaces as SchemaException.
   */
  DataRecord[] query(String sql) throws SchemaException;

  QueryExecutor getQueryExecutor();
}
