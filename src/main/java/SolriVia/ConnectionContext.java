package SolriVia;

/**
 * The engine's connection as the provider sees it: the connection properties, the temporary
 * storage of the session, and SELECT statements run through the engine (and so through the
 * provider's SELECT handler).
 */
public interface ConnectionContext {
  String getProperty(String name);

  Object getTempStorage();

  DataRecord[] query(String sql) throws SchemaException;
}
