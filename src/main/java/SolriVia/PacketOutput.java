package SolriVia;

/**
 * Where a packet writes its bytes.
 */
public interface PacketOutput {
   void write(byte[] data, int length) throws DecodeException;
}
