package SolriVia;

/**
 * The error of the crypto, packet and message parts: a numeric code with a message, optionally wrapping a cause.
 * Unchecked, as the code throws it from methods that declare no throws clause.
 */
public class DecodeException extends RuntimeException {
    private final int code;

    public DecodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DecodeException(Exception cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public DecodeException(String message) {
        // Code 0 marks an error without a numeric code.
        this(0, message);
    }

    public DecodeException(Exception cause) {
        // Takes code 0 and the cause's message, which may be null.
        this(cause, 0, cause.getMessage());
    }

    public int getCode() {
        return code;
    }
}
