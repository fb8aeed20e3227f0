/*
 * Runs a loopback HTTP server answering project id, account list and token requests, keeping the
 * last token issued per account for issuedToken; start must run before stop.
 */
package SolriVia;

// Stands in for the Compute Engine metadata server (http://metadata.google.internal): a small HTTP
// server on a free loopback port that gives the project id, the instance's service accounts and
// access tokens it issues for them, and answers only requests with the header Metadata-Flavor: Google.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

class ComputeMetadataServer
{
  static final int TOKEN_LIFETIME = 3600;
  private static final String PREFIX = "/computeMetadata/v1/";
  private static final String ACCOUNTS = PREFIX + "instance/service-accounts/";

  private final String projectId;
  private final List<String> accounts;
  private final Map<String, String> issued = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;

  ComputeMetadataServer(String projectId, String... accounts)
  {
    this.projectId = projectId;
    this.accounts = List.of(accounts);
  }

  /** Starts on a free loopback port and gives the base URL, e.g. http://127.0.0.1:4711 */
  String start() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  void stop()
  {
    server.stop(0);
  }

  /** The last access token issued for the account, or null. */
  String issuedToken(String account)
  {
    return issued.get(account);
  }

  private void handle(HttpExchange ex) throws IOException
  {
    try (ex)
    {
      if (!"Google".equals(ex.getRequestHeaders().getFirst("Metadata-Flavor")))
      {
        send(ex, 403, "text/plain", "Missing Metadata-Flavor: Google header.");
        return;
      }
      String path = ex.getRequestURI().getPath();
      if (path.equals(PREFIX + "project/project-id"))
      {
        send(ex, 200, "application/text", projectId);
      }
      else if (path.equals(ACCOUNTS))
      {
        StringBuilder list = new StringBuilder();
        for (String account : accounts)
          list.append(account).append("/\n");
        send(ex, 200, "application/text", list.toString());
      }
      else if (path.startsWith(ACCOUNTS) && path.endsWith("/token")
          && accounts.contains(path.substring(ACCOUNTS.length(), path.length() - "/token".length())))
      {
        // Each request draws a fresh random token with a fixed expires_in of TOKEN_LIFETIME,
        // unlike the Compute Engine server, which hands back its cached token with the seconds it
        // has left.
        String account = path.substring(ACCOUNTS.length(), path.length() - "/token".length());
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        issued.put(account, token);
        JSONObject json = new JSONObject().put("access_token", token)
            .put("expires_in", TOKEN_LIFETIME).put("token_type", "Bearer");
        send(ex, 200, "application/json", json.toString());
      }
      else
      {
        send(ex, 404, "text/plain", "Not found: " + path);
      }
    }
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException
  {
    byte[] data = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.getResponseHeaders().set("Metadata-Flavor", "Google");
    ex.sendResponseHeaders(status, data.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(data);
    }
  }
}
