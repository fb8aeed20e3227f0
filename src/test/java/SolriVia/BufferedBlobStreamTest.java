/*
 * Checks that BufferedBlobStream copies to an output only the bytes already pulled through read,
 * not the rest of the underlying blob.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BufferedBlobStreamTest {
   @Test
   void writesTheBytesReadThroughItNotTheStream() {
      byte[] blob = "0123456789".getBytes();
      BufferedBlobStream stream = new BufferedBlobStream();
      stream.stream = new MemoryBlobStream(blob);
      assertEquals(4, stream.read(new byte[4], 0));
      assertEquals(3, stream.read(new byte[3], 1));
      assertFalse(stream.ended);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      stream.writeTo(out);
      // Only the first six of the ten blob bytes are expected, so writeTo must not drain the
      // unread tail.
      assertArrayEquals(Arrays.copyOf(blob, 6), out.toByteArray());
   }
}
