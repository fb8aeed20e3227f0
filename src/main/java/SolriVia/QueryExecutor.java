package SolriVia;

import java.util.List;

/**
 * The engine's local query service as the provider sees it: it runs a statement over the
 * session's tables (temporary name#TEMP tables included) and takes the per-id result rows of a
 * bulk operation.
 */
public interface QueryExecutor {
  DataRecord[] executeQuery(SqlStatement statement) throws SchemaException;

  /**
   * Rows are handed over as the list given.
   */
  void addResults(List<DataRecord> rows);
}
