package SolriVia;

/**
 * The payload styles of ContactRequests.createPayload: how JsonResultHandler keys the plain values
 * of an array. DEFAULT gives each its index (memberResourceNames.0, memberResourceNames.1);
 * VALUE_LIST keeps them as occurrences of the array's own key (memberResourceNames).
 */
public final class UriTransforms {
  public static final int DEFAULT = 0;
  /**
   * Passed as a plain int; no value other than these two is defined.
   */
  public static final int VALUE_LIST = 1;

  private UriTransforms() {
  }
}
