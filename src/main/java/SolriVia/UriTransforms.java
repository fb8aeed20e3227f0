package SolriVia;

/**
 * The payload styles of ContactRequests.createPayload.
 */
public final class UriTransforms {
  public static final int DEFAULT = 0;

  private UriTransforms() {
  }
}
