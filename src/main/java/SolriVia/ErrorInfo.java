/*
 * Holds an error's code, category and message, all fixed once built. The nested Builder collects
 * the values through chained setters, and build copies them into a new ErrorInfo, so later changes
 * to the builder don't reach it.
 */
package SolriVia;

/**
 * Code, category and message of a provider error; made through its Builder.
 */
public class ErrorInfo {
  private final int code;
  private final ErrorCategory category;
  private final String message;

  private ErrorInfo(Builder builder) {
    code = builder.code;
    category = builder.category;
    message = builder.message;
  }

  public int getCode() {
    return code;
  }

  public ErrorCategory getCategory() {
    return category;
  }

  public String getMessage() {
    return message;
  }

  public static class Builder {
    /**
     * Fields never set keep Java defaults: code 0, category and message null.
     */
    private int code;
    private ErrorCategory category;
    private String message;

    public Builder code(int value) {
      code = value;
      return this;
    }

    public Builder category(ErrorCategory value) {
      category = value;
      return this;
    }

    public Builder message(String value) {
      message = value;
      return this;
    }

    public ErrorInfo build() {
      return new ErrorInfo(this);
    }
  }
}
