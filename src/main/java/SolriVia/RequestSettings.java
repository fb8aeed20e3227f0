package SolriVia;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of one request to a Google endpoint: URL, headers, authorization, content type and
 * where an error answer keeps its message and code. HttpConnection sends it.
 */
public class RequestSettings {
  private String url;
  private String contentType;
  private String authScheme;
  private String authorization;
  /**
   * This field is null until setErrorPaths is called.
   */
  private Hashtable<String, String[]> errorPaths;
  /**
   * Insertion order is kept. Setting a name again replaces its value but keeps its place. Names
   * are case-sensitive.
   */
  private final Map<String, String> headers = new LinkedHashMap<String, String>();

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

  /** Sets a header sent with the request, e.g. Metadata-Flavor. */
  public void setHeader(String name, String value) {
    // A later call with the same name replaces the earlier value.
    headers.put(name, value);
  }

  public void setAccept(String accept) {
    setHeader("Accept", accept);
  }

  /** The headers set with setHeader (Authorization and Content-Type are kept apart). */
  public Map<String, String> getHeaders() {
    // This is the live map, not a copy.
    return headers;
  }
}
