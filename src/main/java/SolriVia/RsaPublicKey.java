package SolriVia;

/**
 * An RSA public key: the modulus as unsigned big-endian bytes.
 */
class RsaPublicKey {
    final byte[] modulus;

    RsaPublicKey(byte[] modulus) {
        // The array is held as given, not copied.
        this.modulus = modulus;
    }
}
