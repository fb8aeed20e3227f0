package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BufferedBlobStreamTest {
   @Test
   void writesTheBytesReadThroughItNotTheStream() {
      byte[] blob = "0123456789".getBytes();
      BufferedBlobStream stream = new BufferedBlobStream();
      stream.stream = new s(blob);
      assertEquals(4, stream.b(new byte[4], 0));
      assertEquals(3, stream.b(new byte[3], 1));
      assertFalse(stream.v);
      xk out = new xk();
      stream.a(out);
      assertArrayEquals(Arrays.copyOf(blob, 6), out.toByteArray());
   }
}
