package SolriVia;

import java.util.List;
import java.util.Map;

/**
 * Reads the rows of a temporary table (name#TEMP) from the session's temporary storage, which maps
 * each temporary table's name to its rows.
 */
public final class TempStore {
  private TempStore() {
  }

  /** The rows of the table; the other arguments (a name, a filter and two reader options) are not used here. */
  public static DataRecord[] read(Object storage, String table, String name, String filter, boolean first, boolean second) throws SchemaException {
    // storage must be a Map keyed by table name. A null storage and an unknown table both raise
    // the error below.
    List<DataRecord> rows = storage == null ? null : ((Map<String, List<DataRecord>>)storage).get(table);
    if (rows == null)
      throw ErrorFactory.createError(393220, "The table {0} does not exist.", table);
    // A new array each call; the records themselves are shared.
    return rows.toArray(new DataRecord[0]);
  }
}
