/*
 * Serializes and parses QUIC transport parameters held in an id-to-bytes map. encode writes the
 * entries in insertion order. decode clears the map, then fills it with what it reads, so a
 * repeated id keeps its last value.
 */
package SolriVia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QUIC transport parameters (RFC 9000 section 18): a sequence of id, length and value, the id and length as
 * variable-length integers.
 */
public class ExtensionData {
    private final Map<Long, byte[]> values = new LinkedHashMap<>();

    public byte[] encode() {
        ByteArrayBuffer out = new ByteArrayBuffer();
        for (Map.Entry<Long, byte[]> entry : values.entrySet()) {
            writeVarInt(out, entry.getKey());
            writeVarInt(out, entry.getValue().length);
            out.append(entry.getValue());
        }
        return out.toByteArray();
    }

    public void decode(byte[] data) {
        values.clear();
        // A one-element array lets readVarInt advance the shared read position.
        int[] pos = { 0 };
        while (pos[0] < data.length) {
            long id = readVarInt(data, pos);
            int length = (int) readVarInt(data, pos);
            values.put(id, ByteUtils.copyOfRange(data, pos[0], pos[0] + length));
            pos[0] += length;
        }
    }

    private static long readVarInt(byte[] data, int[] pos) {
        // The top two bits of the first byte select the length: 0 gives 1 byte, 1 gives 2, 2 gives
        // 4, 3 gives 8.
        int length = 1 << ((data[pos[0]] & 0xFF) >> 6);
        // Keeps the low 8*length-2 bits, dropping the two length bits.
        long value = ByteUtils.readLong(data, pos[0], length) & ((1L << (8 * length - 2)) - 1);
        pos[0] += length;
        return value;
    }

    private static void writeVarInt(ByteArrayBuffer out, long value) {
        // Picks the smallest size that fits, e.g. 300 is below 0x4000, so it takes 2 bytes with
        // length code 1.
        int bits = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
        byte[] encoded = new byte[1 << bits];
        ByteUtils.writeLong(value, encoded, 0, encoded.length);
        // Sets the length code in the top two bits of the first byte.
        encoded[0] |= (byte) (bits << 6);
        out.append(encoded);
    }
}
