/*
 * Decodes and encodes an RSAPublicKey as one DER SEQUENCE whose content is the modulus followed by
 * the publicExponent, in that order both ways.
 */
package SolriVia;

/**
 * An RSAPublicKey: SEQUENCE of the INTEGERs modulus and publicExponent.
 */
class RsaKeyDecoder extends AbstractDecoder {
    final KeyDecoder modulus = new KeyDecoder(2);
    final KeyDecoder publicExponent = new KeyDecoder(2);

    RsaKeyDecoder() {
        // 48 is the DER tag of a SEQUENCE.
        tag = 48;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        return decodeParts(input, offset, modulus, publicExponent);
    }

    @Override
    public void encode(DerOutput out) {
        encodeParts(out, modulus, publicExponent);
    }
}
