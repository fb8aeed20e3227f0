package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * A DER writer: elements are written in order, and wrap turns all written so far into the content of one
 * element of the given tag.
 */
class DerOutput extends ByteArrayOutputStream {

    @Override
    public void write(byte[] data) {
        // Overridden so callers need not catch the IOException that OutputStream.write declares.
        writeBytes(data);
    }

    public void wrap(int tag) {
        byte[] content = toByteArray();
        int length = content.length;
        // Bytes needed for the long form: 200 gives 81 C8, 300 gives 82 01 2C.
        int count = length < 0x80 ? 0 : (39 - Integer.numberOfLeadingZeros(length)) / 8;
        reset();
        write(tag);
        write(count == 0 ? length : 0x80 | count);
        for (int i = count - 1; i >= 0; i--) {
            // write(int) keeps only the low byte.
            write(length >>> (8 * i));
        }
        writeBytes(content);
    }
}
