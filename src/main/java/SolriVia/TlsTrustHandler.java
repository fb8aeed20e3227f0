package SolriVia;

/**
 * Decides on the peer's certificate and supplies this side's credentials to a TlsEngine.
 */
public interface TlsTrustHandler {
    /** Sets result[0] to accept the certificate. */
    void verifyCertificate(byte[] certData, String hostname, String domain, String location, boolean[] result);

    /**
     * result is a boolean array the handler sets, as in verifyCertificate.
     */
    void requestCredentials(String cipherList, byte[] issuers, String certStore, String subject, String domain,
            boolean[] result);
}
