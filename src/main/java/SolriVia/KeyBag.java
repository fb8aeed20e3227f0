package SolriVia;

/**
 * A PKCS #12 KeyBag: a PrivateKeyInfo SEQUENCE, kept as its content.
 */
class KeyBag extends KeyDecoder {
    KeyBag() {
        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        super(48);
    }
}
