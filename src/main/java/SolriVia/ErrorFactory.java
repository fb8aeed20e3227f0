package SolriVia;

/**
 * Creates the provider's SchemaException: from a code and a message whose {0}, {1}... are
 * filled from the arguments, from an ErrorInfo, or wrapping another exception.
 */
public final class ErrorFactory {
  private ErrorFactory() {
  }

  public static SchemaException createError(int code, String message, Object... args) {
    return new SchemaException(code, StringUtil.format(message, args));
  }

  /** The message of the exception, or its class name when it has none. */
  public static String getMessage(Throwable e) {
    // Throwable.toString gives the class name when there is no message.
    return e.getMessage() == null ? e.toString() : e.getMessage();
  }

  public static SchemaException from(ErrorInfo info) {
    return new SchemaException(info.getCode(), info.getMessage());
  }

  /**
   * A SchemaException is returned as it is; anything else keeps its message and becomes the cause.
   */
  public static SchemaException wrap(Throwable e) {
    // Returned as the same object, so its code and stack trace stay unchanged.
    if (e instanceof SchemaException)
      return (SchemaException)e;
    // Code 0, as the foreign exception carries no provider code.
    return new SchemaException(0, getMessage(e), e);
  }
}
