package SolriVia;

import java.math.BigInteger;

/**
 * An elliptic curve by name with its parameters as unsigned big-endian bytes: field prime p, coefficients a and
 * b, base point (gx, gy) and order n.
 */
class EcCurve {
    final String name;
    final byte[] p, a, b, gx, gy, n;

    EcCurve(String name, byte[] p, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n) {
        this.name = name;
        this.p = p;
        this.a = a;
        this.b = b;
        this.gx = gx;
        this.gy = gy;
        this.n = n;
    }

    /**
     * SEC 1 point encoding, coordinates padded to the field size: 04 x y, compressed 02/03 x (by the parity of
     * y), hybrid 06/07 x y.
     */
    static byte[] encodePoint(byte[] x, byte[] y, EcCurve curve, boolean compressed, boolean hybrid) {
        // Field size in bytes: a 256-bit p gives 32, a 521-bit p gives 66.
        int size = (new BigInteger(1, curve.p).bitLength() + 7) / 8;
        // The parity comes from the last byte, as the value is big-endian.
        int odd = y[y.length - 1] & 1;
        // For a 32-byte field: compressed 33 bytes, uncompressed and hybrid 65.
        byte[] out = new byte[compressed && !hybrid ? 1 + size : 1 + 2 * size];
        out[0] = (byte) (hybrid ? 6 + odd : compressed ? 2 + odd : 4);
        pad(x, out, 1, size);
        if (out.length > 1 + size) {
            pad(y, out, 1 + size, size);
        }
        return out;
    }

    private static void pad(byte[] value, byte[] out, int offset, int size) {
        // Right-aligns the value and drops extra leading bytes, such as a 33-byte value's leading
        // zero; unused leading bytes stay zero.
        int skip = Math.max(0, value.length - size);
        System.arraycopy(value, skip, out, offset + size - (value.length - skip), value.length - skip);
    }
}
