package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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

   static byte[] keybox() throws Exception {
      try (InputStream in = KeyboxParserTest.class.getResourceAsStream("/pubring.kbx")) {
         return in.readAllBytes();
      }
   }

   List<String> parse(byte[] data) {
      KeyboxParser parser = new KeyboxParser();
      parser.setLogger(new iab() {
         public void a(int code, String message) {
            errors.add(code + " " + message);
         }

         public boolean b(int level) {
            return true;
         }

         public void c(String message) {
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
      assertTrue(messages.get(1).contains("Key-Fingerprint: " + ALICE), messages.get(1));
   }

   @Test
   void blobWithWrongChecksumIsLoggedAndSkipped() throws Exception {
      byte[] data = keybox();
      int firstBlobEnd = 32 + (int) ByteUtils.readLong(data, 32, 4);
      data[firstBlobEnd - 1] ^= 1;
      assertEquals(List.of(BOB), parse(data));
      assertEquals(1, errors.size());
      assertTrue(errors.get(0).startsWith("147 "), errors.get(0));
   }

   @Test
   void fileWithoutKbxfFirstBlobRaises147() throws Exception {
      for (int at : new int[] {4, 11}) {
         byte[] data = keybox();
         data[at] ^= 1;
         assertEquals(147, assertThrows(ima.class, () -> parse(data)).getCode());
      }
   }

   @Test
   void isKeyboxPresentLooksInTheDirectory(@TempDir Path dir) throws Exception {
      assertFalse(KeyboxParser.isKeyboxPresent(dir.toString()));
      Files.write(dir.resolve("pubring.kbx"), keybox());
      assertTrue(KeyboxParser.isKeyboxPresent(dir.toString()));
   }
}
