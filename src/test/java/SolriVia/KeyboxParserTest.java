/*
 * Tests KeyboxParser on a keybox test resource that holds two ed25519 keys. Both keys come out in
 * file order with the expected fingerprints. A blob with a broken checksum is logged with code 147
 * and skipped. An X.509 blob spliced in is passed over without error. Damage to the leading
 * 32-byte blob makes the whole parse throw 147. The logger records errors and messages into
 * instance lists, which JUnit creates fresh for each test method.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyboxParserTest {
   // GnuPG's fingerprints of the two ed25519 keys in pubring.kbx (gpg --fingerprint).
   static final String ALICE = "4A9EB5A30E19DE8CAB6F881DF29508FDFB9A50AC";
   static final String BOB = "342A5CDE627A61DA65DF1C00210856014938543B";

   final List<String> errors = new ArrayList<>();
   final List<String> messages = new ArrayList<>();

   /**
    * Reads the resource again on every call, so each test gets its own copy to change.
    */
   static byte[] keybox() throws Exception {
      try (InputStream in = KeyboxParserTest.class.getResourceAsStream("/pubring.kbx")) {
         return in.readAllBytes();
      }
   }

   /**
    * Parses data with a logger that records into errors and messages, then returns the hex
    * fingerprints of the keys in the order getKeys yields them, each key cast to PGPPublicKey.
    */
   List<String> parse(byte[] data) {
      KeyboxParser parser = new KeyboxParser();
      parser.setLogger(new ParserLog() {
         public void error(int code, String message) {
            errors.add(code + " " + message);
         }

         // Every level is enabled so that the parser emits all its messages, including the
         // fingerprint line checked below.
         public boolean isEnabled(int level) {
            return true;
         }

         public void message(String message) {
            messages.add(message);
         }
      });
      parser.parseKeybox(data);
      List<String> fingerprints = new ArrayList<>();
      for (Object key : parser.getKeys()) {
         fingerprints.add(ByteUtils.toHexString(((PGPPublicKey) key).getFingerprint()));
      }
      return fingerprints;
   }

   @Test
   void readsBothKeysWithTheirFingerprints() throws Exception {
      assertEquals(List.of(ALICE, BOB), parse(keybox()));
      assertEquals(List.of(), errors);
      // The second message must carry the first key's fingerprint; passing the message as the
      // assertion text shows it on failure.
      assertTrue(messages.get(1).contains("Key-Fingerprint: " + ALICE), messages.get(1));
   }

   @Test
   void blobWithWrongChecksumIsLoggedAndSkipped() throws Exception {
      byte[] data = keybox();
      // The first 32 bytes form the leading blob, so the next blob starts at 32 and its first four
      // bytes hold its length: firstBlobEnd = 32 + that length.
      int firstBlobEnd = 32 + (int) ByteUtils.readLong(data, 32, 4);
      // The last byte falls in the blob's trailing checksum, so flipping its low bit breaks the
      // check, the blob is dropped and only the second key remains.
      data[firstBlobEnd - 1] ^= 1;
      assertEquals(List.of(BOB), parse(data));
      assertEquals(1, errors.size());
      assertTrue(errors.get(0).startsWith("147 "), errors.get(0));
   }

   @Test
   void x509BlobWithStringsBeforeItsDataIsSkipped() throws Exception {
      // An X.509 blob as gpgsm lays it out: one key-info, one uid whose string "CN=T" stands at 90,
      // before the certificate at the data offset 94.
      ByteBuffer blob = ByteBuffer.allocate(118).putInt(118).put((byte) 3).put((byte) 1).putShort((short) 0);
      blob.putInt(94).putInt(4).putShort((short) 1).putShort((short) 28).put(new byte[28]).putShort((short) 0);
      // The uid entry's offset 90 and length 4 point at the "CN=T" bytes written just before the
      // certificate.
      blob.putShort((short) 1).putShort((short) 12).putInt(90).putInt(4).putInt(0);
      blob.putShort((short) 0).putShort((short) 4).put(new byte[20]).put("CN=T".getBytes()).put(new byte[] {0x30, 2, 5, 0});
      // The last 20 bytes are the SHA-1 of the first 98 bytes, which end where the certificate
      // ends (94 + 4), so the blob fills 98 + 20 = 118 bytes and its checksum holds.
      blob.put(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(blob.array(), 98)));
      byte[] data = keybox();
      // The blob goes right after the leading 32 bytes, so it is read before both keys, and the
      // result must still be ALICE, BOB with no errors.
      byte[] withCert = ByteBuffer.allocate(data.length + 118).put(data, 0, 32).put(blob.array())
         .put(data, 32, data.length - 32).array();
      assertEquals(List.of(ALICE, BOB), parse(withCert));
      assertEquals(List.of(), errors);
   }

   @Test
   void fileWithoutKbxfFirstBlobRaises147() throws Exception {
      // Bytes 4 and 11 both lie inside the leading 32-byte blob; flipping either one makes the
      // parser reject the whole file with code 147.
      for (int at : new int[] {4, 11}) {
         byte[] data = keybox();
         data[at] ^= 1;
         assertEquals(147, assertThrows(CodedException.class, () -> parse(data)).getCode());
      }
   }

   @Test
   void isKeyboxPresentLooksInTheDirectory(@TempDir Path dir) throws Exception {
      assertFalse(KeyboxParser.isKeyboxPresent(dir.toString()));
      Files.write(dir.resolve("pubring.kbx"), keybox());
      assertTrue(KeyboxParser.isKeyboxPresent(dir.toString()));
   }
}
