package SolriVia;

/**
 * Trust markers for stored certificate thumbprints.
 */
public final class CertTrust {
    /** Stored as the trusted thumbprint, any certificate is accepted. */
    public static final byte[] ACCEPT_ALL = { '*' };

    /**
     * No instances; the class only holds its marker.
     */
    private CertTrust() {
    }
}
