package SolriVia;

/**
 * An element kept as its content bytes; by default the BIT STRING of a public key, whose first byte counts the
 * unused bits.
 */
class KeyDecoder extends AbstractDecoder {
    byte[] keyBytes;

    KeyDecoder() {
        // Tag 3 is DER BIT STRING.
        this(3);
    }

    KeyDecoder(int tag) {
        this.tag = tag;
    }

    KeyDecoder(byte[] keyBytes) {
        this();
        this.keyBytes = keyBytes;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        // The input is kept as given, from its start.
        keyBytes = input;
        return finishDecode(input, input.length);
    }

    @Override
    public void encode(DerOutput out) {
        // The kept bytes are wrapped under the tag again on output.
        DerOutput element = new DerOutput();
        element.write(keyBytes);
        element.wrap(tag);
        out.write(element.toByteArray());
    }
}
