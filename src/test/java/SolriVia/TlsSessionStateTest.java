/*
 * Tests TlsSessionState through an anonymous QuicConnection that records outgoing crypto data,
 * handshake completion and the result each certificate check receives. Initial packet keys and
 * retry tags are checked for version 1 and for V2 against fixed vectors. A handshake is driven by
 * hand-built messages. Key sequence numbers reach client or server keys depending on the
 * endpoint's role. Key rotation and its key-update window are checked, and so is certificate
 * acceptance through a stored certificate, an accept-all thumbprint and the connection's own veto.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class TlsSessionStateTest {
    static final long V2 = 0x6b3343cfL;
    static final byte[] CID = hex("8394c8f03e515708");

    /**
     * Crypto data the state hands to the connection, in order; cleared at the start of each
     * handshake run.
     */
    final List<byte[]> sent = new ArrayList<>();
    /**
     * The result each connection check received before the veto applied, that is, what the state
     * decided on its own.
     */
    final List<Boolean> seenByConnection = new ArrayList<>();
    boolean complete;
    boolean veto;

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    TlsSessionState tls(long version, boolean server) {
        return new TlsSessionState(new QuicConnection(version, server, "") {
            @Override
            public void sendCryptoData(byte[] data) {
                sent.add(data);
            }

            @Override
            public void onHandshakeComplete() {
                complete = true;
            }

            @Override
            public void verifyCertificate(byte[] cert, String host, String domain, String location, boolean[] result) {
                seenByConnection.add(result[0]);
                // Because of the AND, the connection can only turn an acceptance into a rejection,
                // never the other way.
                result[0] &= !veto;
            }
        });
    }

    static void assertKeys(PacketKeys keys, String key, String iv, String hp) {
        assertArrayEquals(hex(key), keys.key);
        assertArrayEquals(hex(iv), keys.iv);
        assertArrayEquals(hex(hp), keys.hp);
    }

    @Test
    void initialKeysOfRfc9001AndRfc9369() {
        TlsSessionState v1 = tls(1, false);
        v1.setTrafficSecret(CID);
        assertKeys(v1.getTrafficKeysB(), "1f369613dd76d5467730efcbe3b1a22d", "fa044b2f42a3fd3b46fb255c",
                "9f50449e04a0e810283a1e9933adedd2");
        assertKeys(v1.getTrafficKeysC(), "cf3a5331653c364c88f0f379b6067e37", "0ac1493ca1905853b0bba03e",
                "c206b8d9b9f0f37644430b490eeaa314");
        PacketKeys client = v1.getTrafficKeysB();
        // An equal copy of the id leaves the derived keys alone: the very same PacketKeys object
        // comes back, so equal input does not rebuild them.
        v1.setTrafficSecret(CID.clone());
        assertSame(client, v1.getTrafficKeysB());

        TlsSessionState v2 = tls(V2, false);
        v2.setTrafficSecret(CID);
        assertKeys(v2.getTrafficKeysB(), "8b1a0bc121284290a29e0971b5cd045d", "91f73e2351d8fa91660e909f",
                "45b95e15235d6f45a6b19cbcb0294ba9");
        assertKeys(v2.getTrafficKeysC(), "82db637861d55e1d011f19ea71d5d2a7", "dd13c276499c0249d3310652",
                "edf6d05c83121201b436e16877593c3a");
    }

    @Test
    void retryIntegrityTags() {
        // deriveSecret, given the connection id and a packet's bytes, must return the 16-byte tag
        // expected for each version.
        assertArrayEquals(hex("04a265ba2eff4d829058fb3f0f2496ba"),
                tls(1, false).deriveSecret(CID, hex("ff9720ba22bd0c267b259e8874038e148171e33f")));
        assertArrayEquals(hex("c8646ce8bfe33952d955543665dcc7b6"),
                tls(V2, false).deriveSecret(CID, hex("cf67a0050757fd7a0b0c7a805382f7f97d3818f9")));
    }

    /**
     * Runs a minimal handshake in one role and returns the state with handshake and application
     * keys derived; the key sequence and key update tests both start from it.
     */
    TlsSessionState handshake(boolean server) throws Exception {
        sent.clear();
        TlsSessionState tls = tls(1, server);
        ExtensionData params = new ExtensionData();
        params.decode(hex("0404c0000000030245dc"));
        // The first message has first byte 1 and holds params' encoding from byte 36 on; it is
        // returned rather than sent, so sent stays empty and params is left unchanged.
        byte[] first = tls.startHandshake(params);
        assertEquals(1, first[0]);
        assertArrayEquals(params.encode(), ByteUtils.copyOfRange(first, 36, first.length));
        assertArrayEquals(hex("0404c0000000030245dc"), params.encode());
        assertTrue(sent.isEmpty());

        // A 40-byte message: first byte 2, byte 36 at index 3, and from index 36 the four bytes
        // that getCertificateMessage later returns.
        byte[] serverHello = new byte[40];
        serverHello[0] = 2;
        serverHello[3] = 36;
        System.arraycopy(hex("0f020064"), 0, serverHello, 36, 4);
        tls.feedHandshakeBytes(serverHello);
        // Feeding it must make the state send a message that starts with byte 20, complete the
        // handshake and hold both key levels.
        assertEquals(20, sent.get(0)[0]);
        assertTrue(complete && tls.hasHandshakeKeys() && tls.hasApplicationKeys());
        assertArrayEquals(hex("0f020064"), tls.getCertificateMessage().encode());
        tls.deriveHandshakeKeys();
        tls.deriveApplicationKeys();
        return tls;
    }

    @Test
    void handshakeAndMirroredKeySequences() throws Exception {
        TlsSessionState client = handshake(false);
        // The boolean picks the other endpoint's keys when true and the endpoint's own keys when
        // false: on the client, level 2 true reaches the server's next keys and level 1 false the
        // client's application keys, and the server test below shows the mirror image.
        client.setKeySequence(2, true, 7);
        client.setKeySequence(1, false, 5);
        assertEquals(7, client.getServerNextKeys().sequence);
        assertEquals(5, client.getClientAppKeys().sequence);
        // setTrafficSecret runs first, so that initial keys exist for level 0 to number; on the
        // client, level 0 true reaches keys C, and on the server, keys B.
        client.setTrafficSecret(CID);
        client.setKeySequence(0, true, 3);
        assertEquals(3, client.getTrafficKeysC().sequence);

        TlsSessionState server = handshake(true);
        server.setKeySequence(2, true, 9);
        server.setKeySequence(1, false, 4);
        assertEquals(9, server.getClientNextKeys().sequence);
        assertEquals(4, server.getServerAppKeys().sequence);
        server.setTrafficSecret(CID);
        server.setKeySequence(0, true, 2);
        assertEquals(2, server.getTrafficKeysB().sequence);
    }

    @Test
    void keyUpdate() throws Exception {
        // RFC 9001 A.5: the "quic ku" successor of a secret
        assertArrayEquals(hex("1223504755036d556342ee9361d253421a826c9ecdf3c7148684b36b714881f9"),
                PacketKeys.nextKeys(PacketKeys.create(
                        hex("9ac312a7f877468ebe69422748ad00a15443f18203a07d6060f688f30f21632b"),
                        "TLS_CHACHA20_POLY1305_SHA256", 1)).secret);

        TlsSessionState tls = handshake(false);
        PacketKeys client = tls.getClientNextKeys();
        PacketKeys server = tls.getServerNextKeys();
        // Rotation replaces both next-key sets with their "quic ku" successors, keeps hp unchanged
        // and keeps the former server next keys as the previous application keys.
        tls.rotateTrafficKeys();
        assertArrayEquals(PacketKeys.expandLabel(3, client.secret, "quic ku", 32), tls.getClientNextKeys().secret);
        assertArrayEquals(PacketKeys.expandLabel(3, server.secret, "quic ku", 32), tls.getServerNextKeys().secret);
        assertArrayEquals(client.hp, tls.getClientNextKeys().hp);
        assertSame(server, tls.getPreviousAppKeys());

        tls.startKeyUpdating(12, 1);
        // A second start before endKeyUpdating throws DecodeException.
        assertThrows(DecodeException.class, () -> tls.startKeyUpdating(13, 0));
        // Ending clears the previous keys and resets the update packet number to -1; ending again
        // with no update open throws.
        tls.endKeyUpdating();
        assertNull(tls.getPreviousAppKeys());
        assertEquals(-1, tls.getKeyUpdatePktNum());
        assertThrows(DecodeException.class, tls::endKeyUpdating);
    }

    boolean verify(TlsSessionState tls, byte[] cert) {
        // The result starts as false, so a true return shows that the check accepted the
        // certificate.
        boolean[] result = { false };
        tls.verifyCertificate(cert, "host", "", "", result);
        return result[0];
    }

    @Test
    void verifyCertificateByThumbprintAcceptAllAndConnection() {
        byte[] cert = hex("308201");
        TlsSessionState tls = tls(1, false);
        // With no stored certificate the check rejects; once the same bytes are stored as the
        // previous certificate they pass, while other bytes still fail.
        assertFalse(verify(tls, cert));
        tls.setPreviousCertificate(new X509Cert(cert));
        assertTrue(verify(tls, cert));
        assertFalse(verify(tls, hex("308202")));
        // An ACCEPT_ALL thumbprint accepts bytes that were never stored.
        tls.setPreviousCertificate(X509Cert.fromThumbprint(CertTrust.ACCEPT_ALL));
        assertTrue(verify(tls, hex("308202")));
        // The connection received each decision as the state made it: false, true, false, true.
        assertEquals(List.of(false, true, false, true), seenByConnection);
        // With veto set, the connection's AND turns even the stored certificate's acceptance into
        // a rejection.
        veto = true;
        assertFalse(verify(tls, cert));
    }
}
