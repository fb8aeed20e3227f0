package SolriVia;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Byte array helpers shared by the crypto, packet and message parts.
 */
public final class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    /** Reads a big-endian unsigned value of length bytes at offset. */
    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // The mask stops sign extension. For example, {0x01, 0x00} gives 256. Past 8 bytes,
            // the high bytes are shifted out.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** Writes value big-endian into length bytes at offset. */
    public static void writeLong(long value, byte[] data, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            // The cast keeps the low byte, and >>> shifts in zeros. For example, 0x0102 in 2 bytes
            // gives 01 02.
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        // MessageDigest.isEqual does not stop at the first differing byte.
        return MessageDigest.isEqual(a, b);
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // High nibble first, in upper case.
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
