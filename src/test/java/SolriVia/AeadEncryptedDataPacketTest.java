/*
 * Builds AEAD packets itself with Bouncy Castle OCB and checks that AeadEncryptedDataPacket
 * decrypts them across chunk boundaries and both length encodings. It also checks the error codes
 * raised for a tampered chunk or tag and for an unsupported header.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class AeadEncryptedDataPacketTest {
   static final byte[] KEY = new byte[32];
   /**
    * Fifteen bytes, the nonce length used for OCB; the last eight bytes are mixed with the chunk
    * index in seal.
    */
   static final byte[] IV = new byte[15];

   static {
      Arrays.fill(KEY, (byte) 7);
      Arrays.fill(IV, (byte) 3);
   }

   // A tag 20 packet laid out as RFC 4880bis (draft 10) section 5.16: OCB chunks of 2^(c+6) bytes, then the final tag.
   static byte[] packet(int version, int aead, int c, byte[] plain, boolean partialLengths) throws Exception {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] head = {(byte) version, 9, (byte) aead, (byte) c};
      body.write(head);
      body.write(IV);
      // With c = 6 a chunk is 4096 bytes, so 10000 bytes give chunks of 4096, 4096 and 1808 at
      // indices 0 to 2.
      int chunk = 1 << (c + 6);
      long index = 0;
      for (int off = 0; off < plain.length; off += chunk, index++) {
         body.write(seal(head, index, -1, plain, off, Math.min(chunk, plain.length - off)));
      }
      // The final tag seals no data at the next index, with the total plaintext length added to
      // its associated data.
      body.write(seal(head, index, plain.length, plain, 0, 0));
      byte[] data = body.toByteArray();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0xD4);
      int off = 0;
      // Each 0xE0|10 byte is followed by exactly 1024 bytes. The loop stops once 1024 or fewer
      // remain, and that rest goes under a fixed 4-byte length whose top byte is always zero.
      for (; partialLengths && data.length - off > 1024; off += 1024) {
         out.write(0xE0 | 10);
         out.write(data, off, 1024);
      }
      out.write(0xFF);
      out.write(new byte[] {0, (byte) ((data.length - off) >> 16), (byte) ((data.length - off) >> 8), (byte) (data.length - off)});
      out.write(data, off, data.length - off);
      return out.toByteArray();
   }

   static byte[] seal(byte[] head, long index, long total, byte[] in, int off, int len) throws Exception {
      // 13 bytes for a chunk (0xD4, the 4 head bytes, the 8-byte index), 21 for the final tag with
      // the 8-byte total.
      byte[] ad = new byte[total < 0 ? 13 : 21];
      ad[0] = (byte) 0xD4;
      System.arraycopy(head, 0, ad, 1, 4);
      ByteUtils.writeLong(index, ad, 5, 8);
      if (total >= 0) {
         ByteUtils.writeLong(total, ad, 13, 8);
      }
      byte[] nonce = IV.clone();
      // Index 0 leaves the IV as it is.
      ByteUtils.writeLong(ByteUtils.readLong(nonce, 7, 8) ^ index, nonce, 7, 8);
      OCBBlockCipher ocb = new OCBBlockCipher(AESEngine.newInstance(), AESEngine.newInstance());
      ocb.init(true, new AEADParameters(new KeyParameter(KEY), 128, nonce, ad));
      byte[] out = new byte[ocb.getOutputSize(len)];
      // Output is the input length plus the 16-byte tag, so 200000 bytes make a body of 19 header
      // bytes + 200000 + 49 chunk tags * 16 + 16 = 200819.
      ocb.doFinal(out, ocb.processBytes(in, off, len, out, 0));
      return out;
   }

   static byte[] decrypt(byte[] packet) throws Exception {
      AeadEncryptedDataPacket p = new AeadEncryptedDataPacket();
      p.decode(new ByteArrayInputStream(packet));
      p.setKey(KEY, KEY.length);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1000];
      for (int n; (n = p.read(buf, 0, buf.length)) >= 0; ) {
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }

   static byte[] message(int size) {
      byte[] m = new byte[size];
      for (int i = 0; i < size; i++) {
         m[i] = (byte) (i * 31);
      }
      return m;
   }

   @Test
   void decryptsOneChunkSeveralChunksAndAnExactMultiple() throws Exception {
      byte[] small = message(10);
      assertArrayEquals(small, decrypt(packet(1, 2, 6, small, false)));
      byte[] large = message(10000);
      assertArrayEquals(large, decrypt(packet(1, 2, 6, large, true)));
      // Two full 4096-byte chunks: the final tag takes chunk index 2.
      byte[] exact = message(8192);
      assertArrayEquals(exact, decrypt(packet(1, 2, 6, exact, false)));
   }

   @Test
   void decryptsAFixedLengthBodyLargerThanOneRead() throws Exception {
      // 200000 bytes give a fixed-length body of 200819 bytes, more than the 131072 of one read.
      byte[] large = message(200000);
      assertArrayEquals(large, decrypt(packet(1, 2, 6, large, false)));
   }

   @Test
   void flippedChunkOrFinalTagRaises130() throws Exception {
      byte[] good = packet(1, 2, 6, message(10), false);
      // Offset 30 lies in the first chunk's ciphertext, after 6 framing bytes and 19 header bytes;
      // the last byte lies in the final tag.
      for (int at : new int[] {30, good.length - 1}) {
         byte[] bad = good.clone();
         bad[at] ^= 1;
         assertEquals(130, assertThrows(DecodeException.class, () -> decrypt(bad)).getCode());
      }
   }

   @Test
   void otherVersionOrAeadAlgorithmRaises108() throws Exception {
      for (byte[] bad : new byte[][] {packet(2, 2, 6, message(10), false), packet(1, 1, 6, message(10), false)}) {
         assertEquals(108, assertThrows(DecodeException.class, () -> decrypt(bad)).getCode());
      }
   }
}
