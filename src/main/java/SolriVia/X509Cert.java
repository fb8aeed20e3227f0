package SolriVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An X.509 certificate as the TLS layer compares it: by its thumbprint, the SHA-1 hash of its encoded form.
 */
public class X509Cert {
    private byte[] thumbprint;

    /**
     * Used only by fromThumbprint, which sets the thumbprint directly.
     */
    private X509Cert() {
    }

    public X509Cert(byte[] encoded) {
        try {
            this.thumbprint = MessageDigest.getInstance("SHA-1").digest(encoded);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1 MessageDigest, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    /** A stored certificate known only by its thumbprint (or CertTrust.ACCEPT_ALL). */
    public static X509Cert fromThumbprint(byte[] thumbprint) {
        X509Cert cert = new X509Cert();
        // The array is kept as given, not copied.
        cert.thumbprint = thumbprint;
        return cert;
    }

    public byte[] getThumbprint() {
        return thumbprint;
    }
}
