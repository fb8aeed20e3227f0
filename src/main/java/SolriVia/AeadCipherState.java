package SolriVia;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.AEADBlockCipher;

/**
 * One AEAD operation of BouncyCastle's cipher, set up with its key, nonce and associated data.
 */
public class AeadCipherState {
   private final AEADBlockCipher cipher;

   AeadCipherState(AEADBlockCipher cipher) {
      this.cipher = cipher;
   }

   /** Processes length bytes of input; with last set the operation ends (the tag is checked or appended). */
   public byte[] processBytes(byte[] input, int offset, int length, boolean last) throws InvalidCipherTextException {
      // With last set, getOutputSize is used, which counts the tag: added on encryption, removed
      // on decryption. Otherwise the update size is used.
      byte[] out = new byte[last ? this.cipher.getOutputSize(length) : this.cipher.getUpdateOutputSize(length)];
      int count = this.cipher.processBytes(input, offset, length, out, 0);
      if (last) {
         // On decryption doFinal throws InvalidCipherTextException when the tag does not match.
         count += this.cipher.doFinal(out, count);
      }
      // The sizes above are upper bounds, so the result is trimmed to what was written.
      return ByteUtils.copyOfRange(out, 0, count);
   }

   /** The same as processBytes, named for the call that ends the operation. */
   public byte[] doFinal(byte[] input, int offset, int length, boolean last) throws InvalidCipherTextException {
      return this.processBytes(input, offset, length, last);
   }
}
