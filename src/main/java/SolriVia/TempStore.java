package SolriVia;

/**
 * Reads the rows of a temporary table (name#TEMP) from the session's temporary storage. Not yet
 * filled: the request layer writes it.
 */
public final class TempStore {
  private TempStore() {
  }

  public static DataRecord[] read(Object storage, String table, String name, String filter, boolean first, boolean second) throws SchemaException {
    throw new UnsupportedOperationException("TempStore.read: request layer not written yet");
  }
}
