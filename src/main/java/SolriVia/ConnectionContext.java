package SolriVia;

/**
 * The engine's connection as the provider sees it: the connection properties and the temporary
 * storage of the session.
 */
public interface ConnectionContext {
  String getProperty(String name);

  Object getTempStorage();
}
