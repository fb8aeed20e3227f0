package SolriVia;

/**
 * A PKCS #12 CertBag: SEQUENCE of the certificate type OID and [0] EXPLICIT OCTET STRING holding the
 * certificate.
 */
class CertBag extends AbstractDecoder {
    final ContentTypeOid certType = new ContentTypeOid();
    /**
     * 4 is the OCTET STRING tag.
     */
    final KeyDecoder certificate = new KeyDecoder(4);
    /**
     * 160 is 0xA0, the constructed context tag [0].
     */
    private final ExplicitTagged certValue = new ExplicitTagged(160);

    CertBag() {
        tag = 48;
        // The certificate sits inside the explicit tag, so decode and encode reach it through
        // certValue.
        certValue.value = certificate;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        return decodeParts(input, offset, certType, certValue);
    }

    @Override
    public void encode(DerOutput out) {
        encodeParts(out, certType, certValue);
    }
}
