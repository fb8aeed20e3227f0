package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * Collects byte arrays into one.
 */
public class ByteAccumulator extends ByteArrayOutputStream {
   public void append(byte[] data) {
      this.write(data, 0, data.length);
   }
}
