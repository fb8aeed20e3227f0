package SolriVia;

/**
 * Sends a request with its body. Not yet filled: the request layer (the one request executor)
 * writes it.
 */
public class HttpSender {
  public void send(HttpConnection connection, String body) throws SchemaException {
    throw new UnsupportedOperationException("HttpSender.send: request layer not written yet");
  }
}
