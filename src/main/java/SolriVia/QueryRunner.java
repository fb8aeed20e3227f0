package SolriVia;

/**
 * Runs a SELECT through the engine of the connection.
 */
public final class QueryRunner {
  private QueryRunner() {
  }

  public static DataRecord[] query(String sql, ConnectionContext connection) throws SchemaException {
    // The connection runs the SQL text; the result is its rows.
    return connection.query(sql);
  }
}
