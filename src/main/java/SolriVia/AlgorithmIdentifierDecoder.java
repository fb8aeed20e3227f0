/*
 * Decodes and re-encodes a DER SEQUENCE that starts with an OID; every byte after the OID is kept
 * raw as the parameters, and encode writes them back unchanged.
 */
package SolriVia;

/**
 * An AlgorithmIdentifier: SEQUENCE of the algorithm OID and optional parameters, kept as their encoding.
 */
class AlgorithmIdentifierDecoder extends AbstractDecoder {
    final ContentTypeOid algorithm = new ContentTypeOid();
    byte[] parameters = Globals.EMPTY_BYTES;

    AlgorithmIdentifierDecoder() {
        tag = 48;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        offset = algorithm.decode(input, offset);
        if (!algorithm.decoded) {
            return offset;
        }
        // Whatever follows the OID, even nothing, becomes the parameters, so the element counts as
        // decoded as soon as the OID is read.
        parameters = ByteUtils.copyOfRange(input, offset, input.length);
        return finishDecode(input, input.length);
    }

    @Override
    public void encode(DerOutput out) {
        DerOutput content = new DerOutput();
        algorithm.encode(content);
        content.write(parameters);
        content.wrap(tag);
        out.write(content.toByteArray());
    }
}
