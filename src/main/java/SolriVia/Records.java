package SolriVia;

/**
 * Creates the records a handler writes as results.
 */
public final class Records {
  private Records() {
  }

  public static DataRecord create() {
    // Every call returns a new empty record; none is shared.
    return new DataRecord();
  }
}
