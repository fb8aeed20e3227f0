package SolriVia;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

/*
 * Stand-in for the TLS 1.3 engine of QUIC (the client side): no served package fills this interface. It runs a
 * plain exchange, not TLS: its ClientHello (type 1) carries a random and the local extension data; the peer's
 * ServerHello (type 2) a random and the peer's extension data. The secrets are expanded from the two randoms and
 * a Finished (type 20) goes out at the handshake level. Settings, QUIC mode, buffer size, named groups and the
 * server name are taken and not used: there is no key exchange and no record layer.
 */
public class TlsEngine {
    /** quic_transport_parameters, the extension type of the extension data. */
    private static final int QUIC_PARAMETERS = 0x39;

    private final byte[] random = new byte[32];
    private TlsRecordHandler recordHandler;
    private TlsEventHandler events;
    private String cipherSuites = "";
    private byte[] localExtensionData = Globals.EMPTY_BYTES;
    private byte[] peerExtensionData;
    private String cipherSuite;
    private byte[] clientHandshakeSecret;
    private byte[] serverHandshakeSecret;
    private byte[] clientTrafficSecret;
    private byte[] serverTrafficSecret;

    /** Only the client side (isClient true) is played; flags are none. */
    public TlsEngine(boolean isClient, int flags) {
        new SecureRandom().nextBytes(random);
    }

    public void setSettings(String settings) {
    }

    public void setRecordHandler(TlsRecordHandler handler) {
        this.recordHandler = handler;
    }

    public void setQuicMode(boolean quicMode) {
    }

    public void setBufferSize(int size) {
    }

    public void setCipherSuites(String suites) {
        this.cipherSuites = suites;
    }

    public void setNamedGroups(String groups) {
    }

    public void setServerName(String name) {
    }

    public void setLocalExtensionData(byte[] data) {
        this.localExtensionData = data;
    }

    /** Sends the ClientHello at the initial level. */
    public void beginHandshake(TlsEventHandler events) throws DecodeException {
        this.events = events;
        send(1, concat(random, localExtensionData), 0);
    }

    /** Takes the peer's ServerHello: gives the secrets and the cipher suite, sends Finished, completes. */
    public void processData(byte[] data) throws Exception {
        if (data.length < 36 || data[0] != 2) {
            throw new DecodeException("Unexpected handshake message " + (data.length > 0 ? data[0] : -1));
        }
        byte[] peerRandom = Arrays.copyOfRange(data, 4, 36);
        peerExtensionData = Arrays.copyOfRange(data, 36, data.length);
        // The suite is the first one set, not the one the ServerHello names as in TLS 1.3.
        cipherSuite = cipherSuites.split(";")[0];
        byte[] prk = CryptoEngine.hkdfExtract(CryptoEngine.SHA256, random, peerRandom);
        clientHandshakeSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, prk, "c hs traffic", 32);
        serverHandshakeSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, prk, "s hs traffic", 32);
        clientTrafficSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, prk, "c ap traffic", 32);
        serverTrafficSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, prk, "s ap traffic", 32);
        // Finished carries the finished key itself, where TLS 1.3 sends an HMAC of the transcript.
        send(20, PacketKeys.expandLabel(CryptoEngine.SHA256, clientHandshakeSecret, "finished", 32), 1);
        // Completes on the ServerHello alone, unlike a TLS 1.3 client, which waits for the
        // server's Finished.
        events.onHandshakeComplete();
    }

    private void send(int type, byte[] body, int level) throws DecodeException {
        byte[] message = concat(new byte[] { (byte) type, 0, 0, 0 }, body);
        ByteUtils.writeLong(body.length, message, 1, 3);
        recordHandler.onHandshakeData(message, 0, message.length, level, 0);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The peer's extensions by type. */
    public Hashtable<Integer, byte[]> getExtensions() {
        Hashtable<Integer, byte[]> extensions = new Hashtable<>();
        if (peerExtensionData != null) {
            extensions.put(QUIC_PARAMETERS, peerExtensionData);
        }
        return extensions;
    }

    public byte[] getPeerExtensionData() {
        return peerExtensionData;
    }

    public String getCipherSuite() {
        return cipherSuite;
    }

    public byte[] getClientHandshakeSecret() {
        return clientHandshakeSecret;
    }

    public byte[] getServerHandshakeSecret() {
        return serverHandshakeSecret;
    }

    public byte[] getClientTrafficSecret() {
        return clientTrafficSecret;
    }

    public byte[] getServerTrafficSecret() {
        return serverTrafficSecret;
    }
}
