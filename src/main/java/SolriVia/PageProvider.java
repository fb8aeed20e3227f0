package SolriVia;

/**
 * The engine's page provider: the SELECT handler tells it the token of the next page, and the
 * engine asks for that page (the result writer's "rows@next") until no token is left.
 */
public class PageProvider {
  /**
   * Null means no further page is left to ask for.
   */
  private String nextPageToken;

  public String getNextPageToken() {
    return nextPageToken;
  }

  public void setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
  }
}
