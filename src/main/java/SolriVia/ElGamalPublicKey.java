package SolriVia;

/**
 * An ElGamal public key: prime p, generator g and public value y, unsigned big-endian.
 */
class ElGamalPublicKey {
    final byte[] p, g, y;

    /**
     * Stores the arrays themselves, so the caller's later changes show here.
     */
    ElGamalPublicKey(byte[] p, byte[] g, byte[] y) {
        this.p = p;
        this.g = g;
        this.y = y;
    }
}
