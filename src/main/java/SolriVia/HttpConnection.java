package SolriVia;

/**
 * One request about to be sent, with the path of the response that tells of success.
 */
public class HttpConnection {
  private final RequestSettings settings;
  private String resultPath;

  public HttpConnection(RequestSettings settings) {
    this.settings = settings;
  }

  public RequestSettings getSettings() {
    return settings;
  }

  public void setResultPath(String resultPath) {
    this.resultPath = resultPath;
  }
}
