package SolriVia;

/**
 * Receives the handshake events of a TlsEngine and keeps its sessions.
 */
public interface TlsEventHandler {
    void onHandshakeComplete();

    void onCertificateRequest(boolean requested);

    void onHandshakeFinished();

    void onMessage(String message);

    void storeSession(String key, String session);

    /**
     * The array arguments let the handler pass values back to the caller.
     */
    void retrieveSession(String key, String host, String port, int[] version, String[] cipherSuite,
            String[] sessionId, String[] masterSecret);
}
