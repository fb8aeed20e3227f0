package SolriVia;

/**
 * A PKCS #12 pkcs8ShroudedKeyBag: an EncryptedPrivateKeyInfo, SEQUENCE of the encryption algorithm and the
 * OCTET STRING of the encrypted key.
 */
class ShroudedKeyBag extends AbstractDecoder {
    final AlgorithmIdentifierDecoder encryptionAlgorithm = new AlgorithmIdentifierDecoder();
    /**
     * 4 is the DER tag of an OCTET STRING.
     */
    final KeyDecoder encryptedData = new KeyDecoder(4);

    ShroudedKeyBag() {
        // 48 (0x30) is the DER tag of a constructed SEQUENCE.
        tag = 48;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        // Parts are read in this order; encode must write them in the same order.
        return decodeParts(input, offset, encryptionAlgorithm, encryptedData);
    }

    @Override
    public void encode(DerOutput out) {
        encodeParts(out, encryptionAlgorithm, encryptedData);
    }
}
