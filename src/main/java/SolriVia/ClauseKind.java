package SolriVia;

/**
 * The clause of the statement an unsupported term came from.
 */
public enum ClauseKind {
  /**
   * Only terms from the WHERE clause are reported.
   */
  Where
}
