package SolriVia;

/**
 * A DER element of one tag. decode reads it when the tag at the offset matches and hands its content, as an
 * array of its own, to decodeContent, which ends with finishDecode; encode writes it back.
 */
abstract class AbstractDecoder {
    int tag;
    boolean decoded;

    /**
     * Returns the offset after the element; when the element is absent or not whole, decoded stays false and
     * the offset is returned unchanged.
     */
    public int decode(byte[] input, int offset) {
        decoded = false;
        // peekTag gives -1 past the end, so empty input fails the tag test. The second test makes
        // sure the length byte exists.
        if (peekTag(input, offset) != tag || offset + 1 >= input.length) {
            return offset;
        }
        int start = offset + 2;
        // In short form the byte is the length itself. For example, 0x05 means 5 content bytes
        // starting at offset + 2.
        int length = input[offset + 1] & 0xFF;
        if (length >= 0x80) {
            // Long form: the low bits count the length bytes that follow.
            int count = length & 0x7F;
            // Only one to three length bytes are accepted, so the length stays below 2^24 and fits
            // an int. For example, 0x82 0x01 0x00 gives 256 bytes, starting at offset + 4.
            if (count == 0 || count > 3 || start + count > input.length) {
                return offset;
            }
            length = (int) ByteUtils.readLong(input, start, count);
            start += count;
        }
        // The content must lie wholly within input, or the element counts as absent.
        if (length > input.length - start) {
            return offset;
        }
        decodeContent(ByteUtils.copyOfRange(input, start, start + length), 0);
        // A part that failed inside the content leaves the caller's offset where it was.
        return decoded ? start + length : offset;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public abstract void encode(DerOutput out) throws DecodeException;

    protected abstract int decodeContent(byte[] input, int offset);

    /** Ends decodeContent: the element is decoded when its content was read to the end. */
    protected int finishDecode(byte[] input, int offset) {
        // Trailing bytes left after the last field leave decoded false.
        decoded = offset == input.length;
        return offset;
    }

    /** The tag at offset, or -1 past the end. */
    protected static int peekTag(byte[] input, int offset) {
        return offset < input.length ? input[offset] & 0xFF : -1;
    }

    /** decodeContent of a SEQUENCE of parts that must all be present. */
    protected int decodeParts(byte[] input, int offset, AbstractDecoder... parts) {
        for (AbstractDecoder part : parts) {
            offset = part.decode(input, offset);
            // Stops at the first missing part, so decoded stays false for this element.
            if (!part.decoded) {
                return offset;
            }
        }
        return finishDecode(input, offset);
    }

    /** encode of an element whose content is the parts. */
    protected void encodeParts(DerOutput out, AbstractDecoder... parts) {
        DerOutput content = new DerOutput();
        for (AbstractDecoder part : parts) {
            part.encode(content);
        }
        content.wrap(tag);
        out.write(content.toByteArray());
    }
}
