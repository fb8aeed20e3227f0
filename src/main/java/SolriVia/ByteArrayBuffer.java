package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer for building and collecting data (handshake data, decrypted chunks).
 */
public class ByteArrayBuffer extends ByteArrayOutputStream {

    public void append(byte[] data) {
        // writeBytes is ByteArrayOutputStream's whole-array write and declares no IOException.
        writeBytes(data);
    }

    public void writeByte(int value) {
        write(value);
    }

    public void clear() {
        reset();
    }
}
