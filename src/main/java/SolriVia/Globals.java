package SolriVia;

/**
 * Process-wide values shared by the crypto and network parts.
 */
public final class Globals {
    /**
     * Zero length means its content can never change, so one array is shared.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** When set, algorithms that are not FIPS compliant are refused. */
    public static boolean fipsMode = false;

    private Globals() {
    }
}
