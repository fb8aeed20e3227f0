package SolriVia;

/**
 * A context-specific EXPLICIT tag around one value.
 */
class ExplicitTagged extends AbstractDecoder {
    AbstractDecoder value;

    ExplicitTagged(int tag) {
        this.tag = tag;
    }

    /** Decodes the tagged element with value as the decoder of its content. */
    public int decodeWith(byte[] input, int offset, AbstractDecoder value) {
        // value must be set first, as decode calls decodeContent, which reads it.
        this.value = value;
        return decode(input, offset);
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        return decodeParts(input, offset, value);
    }

    @Override
    public void encode(DerOutput out) {
        // Encodes whatever value holds, so value must be set before encoding.
        encodeParts(out, value);
    }
}
