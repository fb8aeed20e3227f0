package SolriVia;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import org.json.JSONObject;

/**
 * Sends one request (its RequestSettings) with a method and an optional body, reads the answer,
 * and hands it, read by the parser, to the payload handler. Without a parser the answer text is
 * only returned, and a failed HTTP status becomes a SchemaException.
 */
public class HttpConnection {
  /**
   * The system property naming a base URL that stands for the fixed Google endpoints
   * (https://people.googleapis.com and http://metadata.google.internal), e.g. a local replacement.
   */
  public static final String BASE_URL_PROPERTY = "solrivia.google.baseUrl";
  /**
   * Prefixes resolveUrl checks in this order; the first that matches the URL is replaced.
   */
  private static final String[] GOOGLE_ENDPOINTS = {"https://people.googleapis.com", "http://metadata.google.internal"};
  /**
   * One client is shared by every connection and reused for each request.
   */
  private static final HttpClient CLIENT = HttpClient.newHttpClient();
  private final RequestSettings settings;
  private final JsonResultHandler payload;
  private JsonResponseParser parser;
  private String body;
  private String resultPath;

  public HttpConnection(RequestSettings settings) {
    this(settings, null);
  }

  public HttpConnection(RequestSettings settings, JsonResultHandler payload) {
    this.settings = settings;
    this.payload = payload;
  }

  public RequestSettings getSettings() {
    return settings;
  }

  public void setParser(JsonResponseParser parser) {
    this.parser = parser;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setResultPath(String resultPath) {
    this.resultPath = resultPath;
  }

  /** Sends the request with the method (GET, POST, PUT, PATCH, DELETE); returns the answer text. */
  public String execute(String method) throws SchemaException {
    // A request without a body sends an empty body whatever the method, so DELETE and GET work
    // without setBody.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(resolveUrl(settings.getUrl())))
      .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    if (!StringUtil.isEmpty(settings.getAuthorization()))
      request.header("Authorization", settings.getAuthorization());
    if (!StringUtil.isEmpty(settings.getContentType()))
      request.header("Content-Type", settings.getContentType());
    // These are added after Authorization and Content-Type; header() adds a value, so a repeated
    // name is sent twice.
    for (Map.Entry<String, String> header : settings.getHeaders().entrySet())
      request.header(header.getKey(), header.getValue());
    HttpResponse<String> response;
    try {
      response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping, so callers still see the interruption.
      Thread.currentThread().interrupt();
      throw ErrorFactory.wrap(e);
    }
    catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    // Without a parser the status is checked here; with one, the parser judges status and error
    // paths.
    if (parser == null) {
      if (response.statusCode() >= 400)
        throw ErrorFactory.createError(response.statusCode(), "HTTP {0}: {1}", String.valueOf(response.statusCode()), response.body());
      return response.body();
    }
    JSONObject answer = parser.parse(response.body(), response.statusCode(), settings.getErrorPaths());
    // The handler gets the parsed object, while the caller still gets the raw text.
    if (payload != null)
      payload.handle(answer);
    return response.body();
  }

  /** The URL with a fixed Google endpoint replaced by the base URL of BASE_URL_PROPERTY, when set. */
  static String resolveUrl(String url) {
    // Read on every call, so a change of the property applies to the next request.
    String base = System.getProperty(BASE_URL_PROPERTY);
    for (String endpoint : GOOGLE_ENDPOINTS) {
      if (!StringUtil.isEmpty(base) && url.startsWith(endpoint))
        return base.replaceAll("/+$", "") + url.substring(endpoint.length());
    }
    return url;
  }
}
