package SolriVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing byte string for S-expression text and binary parts.
 */
class ByteStringBuilder extends ByteArrayOutputStream {

    public void appendAscii(String text) {
        // Characters outside US-ASCII are written as '?'.
        writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    public void appendChar(char c) {
        // Only the low 8 bits of the char are kept.
        write(c);
    }

    /** Appends the decimal digits of value. */
    public void appendInt(int value) {
        appendAscii(Integer.toString(value));
    }

    public void appendBytes(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public void clear() {
        reset();
    }

    /** A copy of the bytes appended so far. */
    public byte[] getBytes() {
        // Each call returns a new copy.
        return toByteArray();
    }

    public int length() {
        return size();
    }
}
