package SolriVia;

/**
 * A DSA public key in a SubjectPublicKeyInfo: the INTEGER y (p, q and g are the algorithm's parameters).
 */
class DsaKeyDecoder extends KeyDecoder {
    DsaKeyDecoder() {
        // The class comment's y is the only value this decoder reads.
        super(2);
    }
}
