package SolriVia;

import java.util.Hashtable;

/**
 * The settings of one request to the People API.
 */
public class RequestSettings {
  private String url;
  private String contentType;
  private String authScheme;
  private String authorization;
  private Hashtable<String, String[]> errorPaths;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getAuthScheme() {
    return authScheme;
  }

  public void setAuthScheme(String authScheme) {
    this.authScheme = authScheme;
  }

  public String getAuthorization() {
    return authorization;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  /** Where an error response keeps its message and code ("errormessagepath", "errorcodepath"). */
  public Hashtable<String, String[]> getErrorPaths() {
    return errorPaths;
  }

  public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
    this.errorPaths = errorPaths;
  }
}
