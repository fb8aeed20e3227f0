package SolriVia;

import java.util.logging.Logger;

/**
 * The QUIC connection a TlsSessionState serves: its version and role, TLS settings and loss recovery, and the
 * callbacks of the TLS layer, which do nothing here; a connection overrides those it answers.
 */
public class QuicConnection {
    private static final Logger LOG = Logger.getLogger(QuicConnection.class.getName());

    private final long version;
    private final boolean server;
    private final String tlsSettings;
    /**
     * Each connection has its own loss recovery, created with it and never replaced.
     */
    private final LossRecovery recovery = new LossRecovery();

    public QuicConnection(long version, boolean server, String tlsSettings) {
        this.version = version;
        this.server = server;
        this.tlsSettings = tlsSettings;
    }

    public long getVersion() {
        return version;
    }

    public boolean isServer() {
        return server;
    }

    public String getTlsSettings() {
        return tlsSettings;
    }

    public LossRecovery getRecovery() {
        return recovery;
    }

    /** Handshake bytes to send in CRYPTO frames. */
    public void sendCryptoData(byte[] data) {
    }

    public void onHandshakeComplete() {
    }

    public void onTlsMessage(String message) {
        // The message is logged at FINE, so it appears only when that level is enabled.
        logDebug(message);
    }

    /** Has the final say on the peer's certificate: result[0] as set by the TLS layer, or changed here. */
    public void verifyCertificate(byte[] certData, String hostname, String domain, String location, boolean[] result) {
    }

    /**
     * result is an out-parameter. This base class leaves it as it is.
     */
    public void requestCredentials(String cipherList, byte[] issuers, String certStore, String subject,
            String domain, boolean[] result) {
    }

    public void storeSession(String key, String session) {
    }

    /**
     * The arrays are out-parameters for the session's values. This base class fills none of them.
     */
    public void retrieveSession(String key, String host, String port, int[] version, String[] cipherSuite,
            String[] sessionId, String[] masterSecret) {
    }

    public void logDebug(String message) {
        LOG.fine(message);
    }
}
