package SolriVia;

import java.util.Hashtable;

/**
 * Holds the TLS 1.3 state of a QUIC connection: handshake data, packet
 * protection keys and Key Update.
 */
public class TlsSessionState implements TlsRecordHandler, TlsEventHandler, TlsTrustHandler {

    // Initial salts (SEED_C, SEED_F) and Retry integrity key / nonce (SEED_A/SEED_B, SEED_D/SEED_E);
    // the SEED_D, SEED_E and SEED_F set is used for version 1798521807 (0x6b3343cf)
    public static final byte[] SEED_A = { (byte)0xbe, 0x0c, 0x69, 0x0b, (byte)0x9f, 0x66,
            0x57, 0x5a, 0x1d, 0x76, 0x6b, 0x54, (byte)0xe3, 0x68, (byte)0xc8, 0x4e };
    /**
     * Retry integrity material for versions other than 1798521807; SEED_A is the key, SEED_B the
     * 12-byte nonce used by deriveSecret.
     */
    public static final byte[] SEED_B = { 0x46, 0x15, (byte)0x99, (byte)0xd3, 0x5d, 0x63,
            0x2b, (byte)0xf2, 0x23, (byte)0x98, 0x25, (byte)0xbb };
    /**
     * Initial salt for versions other than 1798521807, passed to hkdfExtract in setTrafficSecret.
     */
    public static final byte[] SEED_C = { 0x38, 0x76, 0x2c, (byte)0xf7, (byte)0xf5, 0x59,
            0x34, (byte)0xb3, 0x4d, 0x17, (byte)0x9a, (byte)0xe6, (byte)0xa4, (byte)0xc8, 0x0c, (byte)0xad,
            (byte)0xcc, (byte)0xbb, 0x7f, 0x0a };
    /**
     * Retry key for version 1798521807, chosen over SEED_A in deriveSecret.
     */
    public static final byte[] SEED_D = { (byte)0x8f, (byte)0xb4, (byte)0xb0, 0x1b, 0x56, (byte)0xac,
            0x48, (byte)0xe2, 0x60, (byte)0xfb, (byte)0xcb, (byte)0xce, (byte)0xad, 0x7c, (byte)0xcc, (byte)0x92 };
    public static final byte[] SEED_E = { (byte)0xd8, 0x69, 0x69, (byte)0xbc, 0x2d, 0x7c,
            0x6d, (byte)0x99, (byte)0x90, (byte)0xef, (byte)0xb0, 0x4a };
    /**
     * Initial salt for version 1798521807, chosen over SEED_C in setTrafficSecret.
     */
    public static final byte[] SEED_F = { 0x0d, (byte)0xed, (byte)0xe3, (byte)0xde, (byte)0xf7, 0x00,
            (byte)0xa6, (byte)0xdb, (byte)0x81, (byte)0x93, (byte)0x81, (byte)0xbe, 0x6e, 0x26, (byte)0x9d, (byte)0xcb,
            (byte)0xf9, (byte)0xbd, 0x2e, (byte)0xd9 };

    // State
    private boolean isClient = true;
    /**
     * The byte buffers start as the shared empty array rather than null, so length checks work
     * before any data arrives.
     */
    private byte[] pendingOut = Globals.EMPTY_BYTES;
    private byte[] pendingIn = Globals.EMPTY_BYTES;
    private String serverName = "";
    private String cipherSuites = "";

    private ExtensionData messageHandler = null;
    private TlsEngine engine = null;
    private ByteArrayBuffer handshakeBuffer = new ByteArrayBuffer();
    private ByteArrayBuffer recordBuffer = new ByteArrayBuffer();
    /**
     * 0 before startHandshake, 1 while it runs, 2 after it returns; onHandshakeData uses this to
     * choose buffering or sending.
     */
    private int state = 0;

    /**
     * trafficKeysA is never assigned here, so both of its getters return null unless another path
     * sets it.
     */
    private PacketKeys trafficKeysA = null;
    private PacketKeys clientInitialKeys = null;
    private PacketKeys serverInitialKeys = null;
    /**
     * getClientAppKeys/getServerAppKeys return the handshake-level keys and
     * getClientNextKeys/getServerNextKeys the 1-RTT keys.
     */
    private PacketKeys clientHandshakeKeys = null;
    private PacketKeys serverHandshakeKeys = null;
    private PacketKeys clientOneRttKeys = null;
    private PacketKeys serverOneRttKeys = null;
    private byte[] trafficSecret = Globals.EMPTY_BYTES;

    private QuicConnection context = null;

    private boolean keyUpdating = false;
    /**
     * keyPhase is set only by startKeyUpdating and cleared only by reset; endKeyUpdating leaves it
     * as it is.
     */
    private int keyPhase = 0;
    private long keyUpdateDeadline = 0L;
    private PacketKeys previousAppKeys = null;
    /**
     * -1 means no key update is in progress.
     */
    private long keyUpdatePktNum = -1L;

    private boolean ignoreVerification = false;

    private X509Cert previousCertificate = null;
    private X509Cert lastCertificate = null;
    private X509Cert pendingCertificate = null;

    public TlsSessionState(QuicConnection context) {
        this.context = context;
    }

    public long getProtocolVersion() {
        return context.getVersion();
    }

    /** Returns trafficKeysA (may be null). */
    public PacketKeys getTrafficKeysA() {
        return trafficKeysA;
    }

    /** Returns trafficKeysA. */
    public PacketKeys getTrafficKeysAAlt() {
        return trafficKeysA;
    }

    public PacketKeys getTrafficKeysB() {
        return clientInitialKeys;
    }

    public PacketKeys getTrafficKeysC() {
        return serverInitialKeys;
    }

    /** Returns the first key set derived from the handshake secrets. */
    public PacketKeys getClientAppKeys() {
        return clientHandshakeKeys;
    }

    /** Returns the second key set derived from the handshake secrets. */
    public PacketKeys getServerAppKeys() {
        return serverHandshakeKeys;
    }

    /** Returns the first key set derived from the application secrets. */
    public PacketKeys getClientNextKeys() {
        return clientOneRttKeys;
    }

    /** Returns the second key set derived from the application secrets. */
    public PacketKeys getServerNextKeys() {
        return serverOneRttKeys;
    }

    public void setServerName(String name) {
        this.serverName = name;
    }

    /** Stores the certificate whose thumbprint verifyCertificate accepts (CertTrust.ACCEPT_ALL: any). */
    public void setPreviousCertificate(X509Cert cert) {
        this.previousCertificate = cert;
    }

    public void setCipherSuites(String suites) {
        this.cipherSuites = suites;
    }

    public String getCipherSuites() {
        return this.cipherSuites;
    }

    public int getKeyPhase() {
        return keyPhase;
    }

    public boolean isKeyUpdating() {
        return keyUpdating;
    }

    public long getKeyUpdatePktNum() {
        return keyUpdatePktNum;
    }

    public PacketKeys getPreviousAppKeys() {
        return previousAppKeys;
    }

    public long getKeyUpdateDeadline() {
        return keyUpdateDeadline;
    }

    /**
     * Throws NullPointerException if called before startHandshake has created the engine.
     */
    public Hashtable getExtensions() {
        return engine.getExtensions();
    }

    /**
     * Returns null when the engine has no peer extension data; otherwise decodes a new
     * ExtensionData on each call.
     */
    public ExtensionData getCertificateMessage() {
        byte[] peerExtensionData = engine.getPeerExtensionData();
        if (peerExtensionData == null) {
            return null;
        }
        ExtensionData result = new ExtensionData();
        result.decode(peerExtensionData);
        return result;
    }

    /**
     * Sets the sequence of the key set chosen by level and direction.
     *
     * @param level level index (0 = initial, 1 = handshake, 2 = application)
     * @param server selects which of the two key sets of the level is used
     * @param sequence the sequence number to set
     */
    public void setKeySequence(int level, boolean server, long sequence) {
        // Which of the two sets is picked depends on both the flag and whether this connection is
        // the server, so the mapping is mirrored between the two roles.
        PacketKeys keys = null;
        switch (level) {
            case 0: // initial keys
                if (server) {
                    keys = context.isServer() ? getTrafficKeysB() : getTrafficKeysC();
                } else {
                    keys = context.isServer() ? getTrafficKeysC() : getTrafficKeysB();
                }
                break;
            case 1: // handshake keys
                if (server) {
                    keys = context.isServer() ? getClientAppKeys() : getServerAppKeys();
                } else {
                    keys = context.isServer() ? getServerAppKeys() : getClientAppKeys();
                }
                break;
            case 2: // application keys
                if (server) {
                    keys = context.isServer() ? getClientNextKeys() : getServerNextKeys();
                } else {
                    keys = context.isServer() ? getServerNextKeys() : getClientNextKeys();
                }
                break;
            default:
                break;
        }
        // Throws NullPointerException for a level outside 0..2 or for a level whose keys have not
        // been derived yet.
        keys.sequence = sequence;
    }

    /**
     * Both secrets must be present; one side alone is not enough to build keys for both
     * directions.
     */
    public boolean hasHandshakeKeys() {
        return engine.getClientHandshakeSecret() != null && engine.getServerHandshakeSecret() != null;
    }

    public boolean hasApplicationKeys() {
        return engine.getClientTrafficSecret() != null && engine.getServerTrafficSecret() != null;
    }

    // ==================== Key Derivation ====================

    /**
     * Derives the initial keys from the given secret unless it is unchanged,
     * and drops the handshake and application keys.
     *
     * @param secret the new secret bytes
     */
    public void setTrafficSecret(byte[] secret) {
        // Passing the same secret again is a no-op, so already derived keys are kept.
        if (ByteUtils.constantTimeEquals(secret, this.trafficSecret)) {
            return;
        }
        try {
            // SHA-256 is used for the extract and for both expand steps; each label yields 32
            // bytes of key material.
            byte[] baseSeed = CryptoEngine.hkdfExtract(CryptoEngine.SHA256,
                    getProtocolVersion() == 1798521807L ? SEED_F : SEED_C,
                    secret);
            byte[] clientInitialSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, baseSeed, "client in", 32);
            byte[] serverInitialSecret = PacketKeys.expandLabel(CryptoEngine.SHA256, baseSeed, "server in", 32);
            // The "client in" material goes to clientInitialKeys (getTrafficKeysB) and the "server in"
            // material to serverInitialKeys (getTrafficKeysC); setKeySequence depends on this order.
            clientInitialKeys = PacketKeys.create(clientInitialSecret, null, getProtocolVersion());
            serverInitialKeys = PacketKeys.create(serverInitialSecret, null, getProtocolVersion());
            // The secret is recorded only after both key sets are built, so a failed derivation
            // leaves the next call free to retry.
            trafficSecret = secret;
            // A new initial secret drops all later-level keys, so they are derived again from the
            // engine.
            clientHandshakeKeys = null;
            serverHandshakeKeys = null;
            clientOneRttKeys = null;
            serverOneRttKeys = null;
        } catch (Exception e) {
            // Key derivation failed - keys remain unavailable
        }
    }

    /**
     * Derives the handshake keys from the TLS engine's handshake secrets.
     * Only derives if not already available.
     */
    public void deriveHandshakeKeys() throws Exception {
        // Only clientHandshakeKeys is tested; the two sets are always assigned together here and cleared
        // together elsewhere.
        if (clientHandshakeKeys == null) {
            clientHandshakeKeys = PacketKeys.create(engine.getClientHandshakeSecret(),
                    engine.getCipherSuite(), getProtocolVersion());
            serverHandshakeKeys = PacketKeys.create(engine.getServerHandshakeSecret(),
                    engine.getCipherSuite(), getProtocolVersion());
        }
    }

    /**
     * Derives application (1-RTT level) traffic keys from the TLS engine.
     * Only derives if not already available.
     */
    public void deriveApplicationKeys() throws Exception {
        // Key Update replaces these through rotateTrafficKeys; this method never derives over
        // existing keys.
        if (clientOneRttKeys == null) {
            clientOneRttKeys = PacketKeys.create(engine.getClientTrafficSecret(),
                    engine.getCipherSuite(), getProtocolVersion());
            serverOneRttKeys = PacketKeys.create(engine.getServerTrafficSecret(),
                    engine.getCipherSuite(), getProtocolVersion());
        }
    }

    // ==================== TLS Protocol ====================

    /**
     * Feeds handshake data received from peer into the TLS engine.
     *
     * @param data the received handshake bytes
     */
    public void feedHandshakeBytes(byte[] data) {
        try {
            engine.processData(data);
        } catch (Exception e) {
            // Engine failures are rethrown unchecked, so callers need no throws clause.
            throw new DecodeException(e);
        }
    }

    public byte[] startHandshake(ExtensionData quicParameters) {
        try {
            // state 1 makes onHandshakeData buffer the output of beginHandshake so that it can be
            // returned to the caller.
            this.state = 1;
            this.engine = new TlsEngine(isClient, 0);
            this.engine.setSettings(context.getTlsSettings());
            this.engine.setRecordHandler(this);
            this.engine.setQuicMode(true);
            // Buffer size 0x3000 is 12288 bytes.
            this.engine.setBufferSize(0x3000);
            String suites = this.cipherSuites;
            if (StringUtil.isEmpty(suites)) {
                // Used when no suites were set or an empty string was given; the list is separated
                // by semicolons.
                suites = "TLS_AES_128_GCM_SHA256;TLS_AES_256_GCM_SHA384;TLS_CHACHA20_POLY1305_SHA256";
            }
            this.engine.setCipherSuites(suites);
            this.engine.setNamedGroups("ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
            this.engine.setServerName(serverName);
            engine.setLocalExtensionData(quicParameters.encode());
            engine.beginHandshake(this);

            // The buffered first flight is returned instead of being sent; after state 2, later
            // flights go straight to the connection.
            byte[] result = handshakeBuffer.toByteArray();
            handshakeBuffer.clear();
            this.state = 2;
            return result;
        } catch (Exception e) {
            // Any failure gives null, and state stays 1, so later engine output keeps being
            // buffered.
            return null;
        }
    }

    /**
     * The associated data is a length byte, the label and then the secret; the output is the tag of an AEAD
     * over an empty plaintext. Failure returns an empty array.
     */
    public byte[] deriveSecret(byte[] label, byte[] initialSecret) {
        try {
            ByteArrayBuffer associatedData = new ByteArrayBuffer();
            // writeByte takes a single byte, so a label longer than 255 bytes would wrap its
            // length prefix.
            associatedData.writeByte(label.length);
            associatedData.writeBytes(label);
            associatedData.writeBytes(initialSecret);

            CryptoEngine aead = PacketKeys.newAead();
            byte[] key = getProtocolVersion() == 1798521807L ? SEED_D : SEED_A;
            byte[] nonce = getProtocolVersion() == 1798521807L ? SEED_E : SEED_B;
            aead.setKey(key, Globals.EMPTY_BYTES);
            aead.start(nonce, associatedData.toByteArray(), null);
            return aead.doFinal(Globals.EMPTY_BYTES);
        } catch (Exception e) {
            return Globals.EMPTY_BYTES;
        }
    }

    // ==================== Key Update ====================

    /** Rotates to the next set of traffic keys for Key Update. */
    public void rotateTrafficKeys() throws Exception {
        // The old server-side set is kept in previousAppKeys so that packets still sent under the
        // old phase can be opened until endKeyUpdating.
        clientOneRttKeys = PacketKeys.nextKeys(clientOneRttKeys);
        previousAppKeys = serverOneRttKeys;
        serverOneRttKeys = PacketKeys.nextKeys(serverOneRttKeys);
    }

    /**
     * Starts key updating state.
     *
     * @param pktNum the packet number that triggered the key update
     * @param keyPhase the key phase
     */
    public void startKeyUpdating(long pktNum, int keyPhase) {
        // Key updates cannot overlap; a second start before the end throws.
        if (keyUpdating) {
            throw new DecodeException("startKeyUpdating: IsKeyUpdating is true");
        }
        keyUpdating = true;
        // The deadline is now plus one probe timeout, in milliseconds.
        keyUpdateDeadline = System.currentTimeMillis() + context.getRecovery().getProbeTimeout(0L);
        keyUpdatePktNum = pktNum;
        this.keyPhase = keyPhase;
        context.logDebug("KeyUpdate Start: PktNum(" + pktNum + "), KeyPhase(" + keyPhase + ")");
    }

    /** Ends key updating state. */
    public void endKeyUpdating() {
        // Calling end without a matching start throws.
        if (!keyUpdating) {
            throw new DecodeException("endKeyUpdating: IsKeyUpdating is false");
        }
        keyUpdating = false;
        keyUpdateDeadline = 0L;
        keyUpdatePktNum = -1L;
        previousAppKeys = null;
        context.logDebug("KeyUpdate End");
    }

    /**
     * Clears all handshake and key state, but leaves serverName, cipherSuites, isClient,
     * ignoreVerification, previousCertificate and pendingCertificate as they are.
     */
    public void reset() {
        pendingOut = Globals.EMPTY_BYTES;
        pendingIn = Globals.EMPTY_BYTES;
        messageHandler = null;
        engine = null;
        handshakeBuffer.clear();
        recordBuffer.clear();
        state = 0;

        trafficKeysA = null;
        clientInitialKeys = null;
        serverInitialKeys = null;
        clientHandshakeKeys = null;
        serverHandshakeKeys = null;
        clientOneRttKeys = null;
        serverOneRttKeys = null;
        trafficSecret = Globals.EMPTY_BYTES;

        keyUpdating = false;
        keyPhase = 0;
        keyUpdateDeadline = 0L;
        previousAppKeys = null;
        keyUpdatePktNum = -1L;
        lastCertificate = null;
    }

    // ==================== tls-engine internal callbacks ====================
    @Override
    public int receiveData(byte[] data, int offset, int length) throws DecodeException {
        return 0;
    }

    @Override
    public void onHandshakeData(byte[] handshakeData, int offset, int length, int space, int flags) throws DecodeException {
        // Buffered while startHandshake runs, sent to the connection afterwards
        if (state == 2) {
            context.sendCryptoData(handshakeData);
        } else {
            handshakeBuffer.append(handshakeData);
        }
    }

    /**
     * Application data callback; not used.
     */
    @Override
    public void onApplicationData(byte[] data) {
    }

    /**
     * Error callback; not used.
     */
    @Override
    public void onError(DecodeException error) {
    }

    /**
     * Called when handshake is complete.
     */
    @Override
    public void onHandshakeComplete() {
        context.onHandshakeComplete();
    }

    /**
     * Certificate request callback; not used.
     */
    @Override
    public void onCertificateRequest(boolean requested) {
    }

    /**
     * Handshake finished callback; not used.
     */
    @Override
    public void onHandshakeFinished() {
    }

    /**
     * Forwards a message of the TLS engine to the connection.
     */
    @Override
    public void onMessage(String message) {
        context.onTlsMessage(message);
    }

    /**
     * Certificate verification callback.
     */
    @Override
    public void verifyCertificate(byte[] certData, String hostname, String domain, String location, boolean[] result) {
        // The certificate is decoded before the verification decision, so lastCertificate is
        // updated even when it is accepted early.
        X509Cert decodedCert = new X509Cert(certData);

        if (ignoreVerification) {
            result[0] = true;
        } else if (previousCertificate != null) {
            byte[] prevThumbprint = previousCertificate.getThumbprint();
            // The stored thumbprint is consulted only while the result is still false and the
            // thumbprint is not empty.
            if (!result[0] && prevThumbprint.length > 0) {
                // The ACCEPT_ALL marker accepts any certificate; otherwise the thumbprints must
                // match.
                if (ByteUtils.constantTimeEquals(prevThumbprint, CertTrust.ACCEPT_ALL)) {
                    result[0] = true;
                } else {
                    result[0] = ByteUtils.constantTimeEquals(prevThumbprint, decodedCert.getThumbprint());
                }
            }
        }

        lastCertificate = decodedCert;
        // The connection always gets the final say and can override result[0].
        context.verifyCertificate(certData, hostname, domain, location, result);
    }

    /**
     * Credential retrieval callback.
     */
    @Override
    public void requestCredentials(String cipherList, byte[] issuers, String certStore, String subject, String domain, boolean[] result) {
        context.requestCredentials(cipherList, issuers, certStore, subject, domain, result);
    }

    /**
     * Session storage callback.
     */
    @Override
    public void storeSession(String key, String session) {
        context.storeSession(key, session);
    }

    /**
     * Session retrieval callback.
     */
    @Override
    public void retrieveSession(String key, String host, String port, int[] version, String[] cipherSuite, String[] sessionId, String[] masterSecret) {
        context.retrieveSession(key, host, port, version, cipherSuite, sessionId, masterSecret);
    }
}
