package SolriVia;

/**
 * A DSA public key: prime p, subprime q, generator g and public value y, unsigned big-endian.
 */
class DsaPublicKey {
    final byte[] p, q, g, y;

    /**
     * Stores the arrays themselves, so the caller's later changes show here.
     */
    DsaPublicKey(byte[] p, byte[] q, byte[] g, byte[] y) {
        this.p = p;
        this.q = q;
        this.g = g;
        this.y = y;
    }
}
