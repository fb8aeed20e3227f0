package SolriVia;

/**
 * A failure of a hash context, such as an algorithm id with no implementation.
 */
class HashingException extends Exception {
    /**
     * The message is the only detail kept; no cause is attached.
     */
    public HashingException(String message) {
        super(message);
    }
}
