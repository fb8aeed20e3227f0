package SolriVia;

/**
 * The kind of failure an ErrorInfo describes.
 */
public enum ErrorCategory {
  /**
   * The only category; an ErrorInfo built without one has a null category.
   */
  OAUTH
}
