package SolriVia;

/**
 * Runs a SELECT through the engine of the connection. Not yet filled: the request layer writes
 * it.
 */
public final class QueryRunner {
  private QueryRunner() {
  }

  public static DataRecord[] query(String sql, ConnectionContext connection) throws SchemaException {
    throw new UnsupportedOperationException("QueryRunner.query: request layer not written yet");
  }
}
