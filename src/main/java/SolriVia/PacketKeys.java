package SolriVia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * The packet protection keys of one QUIC encryption level and direction (RFC 9001 section 5), derived from a
 * TLS secret; QUIC version 2 (0x6b3343cf) uses the "quicv2" labels (RFC 9369).
 */
public class PacketKeys {
    public final byte[] secret;
    public final byte[] key;
    public final byte[] iv;
    public final byte[] hp;
    /** The packet number sequence of this key set. */
    public long sequence;

    private final String cipherSuite;
    private final long version;

    private PacketKeys(byte[] secret, byte[] hp, String cipherSuite, long version) throws GeneralSecurityException {
        int hash = hashOf(cipherSuite);
        // Key length is 16 bytes when the suite name contains "128" or is null, and 32 otherwise.
        int keyLength = cipherSuite == null || cipherSuite.contains("128") ? 16 : 32;
        String prefix = labelPrefix(version);
        this.secret = secret;
        this.key = expandLabel(hash, secret, prefix + " key", keyLength);
        // The IV is always 12 bytes, whatever the suite.
        this.iv = expandLabel(hash, secret, prefix + " iv", 12);
        // A given header protection key is kept as it is instead of being derived from this
        // secret.
        this.hp = hp != null ? hp : expandLabel(hash, secret, prefix + " hp", keyLength);
        this.cipherSuite = cipherSuite;
        this.version = version;
    }

    private static int hashOf(String cipherSuite) {
        return cipherSuite != null && cipherSuite.endsWith("SHA384") ? CryptoEngine.SHA384 : CryptoEngine.SHA256;
    }

    private static String labelPrefix(long version) {
        return version == 0x6b3343cfL ? "quicv2" : "quic";
    }

    /** Keys from a secret; a null cipher suite means TLS_AES_128_GCM_SHA256, that of the Initial keys. */
    public static PacketKeys create(byte[] secret, String cipherSuite, long version) throws GeneralSecurityException {
        return new PacketKeys(secret, null, cipherSuite, version);
    }

    /** The keys after a Key Update (RFC 9001 section 6): the "quic ku" secret; header protection stays. */
    public static PacketKeys nextKeys(PacketKeys keys) throws GeneralSecurityException {
        // The next secret has the same length as the current one, which is the hash output length
        // of the suite.
        byte[] next = expandLabel(hashOf(keys.cipherSuite), keys.secret, labelPrefix(keys.version) + " ku",
                keys.secret.length);
        // The old hp is passed on because header protection keys do not change on a Key Update.
        PacketKeys result = new PacketKeys(next, keys.hp, keys.cipherSuite, keys.version);
        // The packet number sequence continues across the update rather than restarting.
        result.sequence = keys.sequence;
        return result;
    }

    /** HKDF-Expand-Label of TLS 1.3 (RFC 8446 section 7.1) with an empty context. */
    public static byte[] expandLabel(int hash, byte[] secret, String label, int length) throws GeneralSecurityException {
        // For example, "quic key" becomes "tls13 quic key", which is 14 bytes long.
        byte[] fullLabel = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
        ByteArrayBuffer info = new ByteArrayBuffer();
        // The output length goes first as two bytes, high byte then low byte; 16 gives 00 10.
        info.writeByte(length >> 8);
        info.writeByte(length);
        info.writeByte(fullLabel.length);
        info.append(fullLabel);
        // This zero-length context byte ends the info. For a 16-byte key the info is 00 10 0e,
        // then the 14 label bytes, then 00: 18 bytes in all.
        info.writeByte(0);
        return CryptoEngine.hkdfExpand(hash, secret, info.toByteArray(), length);
    }

    public static CryptoEngine newAead() {
        return new CryptoEngine();
    }
}
