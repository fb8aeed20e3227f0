package SolriVia;

/**
 * The one exception of the contacts provider. It carries the provider's error code.
 */
public class SchemaException extends Exception {
  /**
   * Codes such as 393220, which ProviderUtil uses for an unknown table, let callers tell errors
   * apart without reading the message.
   */
  private final int code;

  public SchemaException(int code, String message) {
    super(message);
    this.code = code;
  }

  public SchemaException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
