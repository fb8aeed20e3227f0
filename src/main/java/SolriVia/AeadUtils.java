package SolriVia;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Helpers of the OpenPGP AEAD packets: algorithm names and sizes, error texts and the AEAD cipher.
 */
public final class AeadUtils {
   private AeadUtils() {
   }

   /** EAX, OCB and GCM all use 16-byte tags. */
   public static int getTagLength(byte aeadAlgorithm) {
      // Gives 16 for any value of aeadAlgorithm.
      return 16;
   }

   public static String getCipherName(byte cipherAlgorithm) {
      return PGPUtil.getSymmetricCipherName(cipherAlgorithm);
   }

   public static String getAeadName(byte aeadAlgorithm) {
      switch (aeadAlgorithm) {
         case 1: return "EAX";
         case 2: return "OCB";
         case 3: return "GCM";
         // Other values show as their signed number. For example, (byte) 200 shows as "-56".
         default: return String.valueOf(aeadAlgorithm);
      }
   }

   /** The message of an error code (kept hidden: the code only). */
   public static String getErrorMessage(int code) {
      return "Error " + code;
   }

   public static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
      System.arraycopy(source, sourceOffset, target, targetOffset, length);
   }

   public static void appendHex(byte[] data, int length, AbstractPacket.Dump out) {
      out.append(ByteUtils.toHexString(ByteUtils.copyOfRange(data, 0, length)));
   }

   /** An OCB cipher (the AEAD algorithm the packets accept) over the block cipher of cipherAlgorithm. */
   public static AeadCipherState createAeadCipher(byte cipherAlgorithm, byte aeadAlgorithm, byte[] key, byte[] nonce,
         byte[] associatedData, int tagLength, boolean forDecryption) {
      // BouncyCastle's OCB takes two instances of the same 128-bit block cipher, so both come from
      // the same algorithm.
      OCBBlockCipher cipher = new OCBBlockCipher(blockCipher(cipherAlgorithm), blockCipher(cipherAlgorithm));
      // BouncyCastle's flag means encryption, hence the negation. The MAC size is in bits: 16
      // bytes gives 128.
      cipher.init(!forDecryption, new AEADParameters(new KeyParameter(key), tagLength * 8, nonce, associatedData));
      return new AeadCipherState(cipher);
   }

   private static BlockCipher blockCipher(byte cipherAlgorithm) {
      switch (cipherAlgorithm) {
         // OpenPGP ids 7-9 are AES-128, AES-192 and AES-256. The key array's length picks the key
         // size.
         case 7: case 8: case 9: return AESEngine.newInstance();
         case 10: return new TwofishEngine();
         case 11: case 12: case 13: return new CamelliaEngine();
         // Other algorithms, including 64-bit block ciphers, throw here.
         default: throw new IllegalArgumentException("No 128-bit block cipher for algorithm " + cipherAlgorithm);
      }
   }
}
