/*
 * Reads and writes a version-1 AEAD-encrypted packet and decrypts its body chunk by chunk.
 * parseHeader reads the version, algorithm ids, chunk size exponent and IV, and keeps the
 * ciphertext unless the length is dynamic. setKey then supplies the session key and sizes the
 * chunk buffer. fillDecryptedBuffer streams body bytes into processChunks, which fills one chunk
 * of ciphertext plus tag at a time and starts a fresh cipher for each chunk, with a nonce and
 * associated data built from chunkIndex. On the last input it checks the trailing final tag, which
 * is bound to the total plaintext length. finish flushes whatever is still staged.
 */
package SolriVia;

public class AeadEncryptedDataPacket extends AbstractPacket {
   private byte cipherAlgorithm;
   private byte aeadAlgorithm;
   private int chunkSizeExponent;
   private byte[] iv;
   private byte[] encryptedData;
   private boolean keySet;
   /**
    * Staging area for raw body bytes between reads. 262144 is twice the 131072-byte read in
    * fillDecryptedBuffer, and bufferedLength is cleared after every processChunks call, so one
    * read always fits.
    */
   private byte[] readChunkBuffer = new byte[262144];
   private int bufferedLength;
   /**
    * Holds one chunk of ciphertext together with its tag. A chunk that is only partly received
    * stays here, with chunkOffset as its fill level, until later input completes it.
    */
   private byte[] chunkCiphertext;
   private int chunkOffset;
   /**
    * Running total of plaintext produced so far; it is written into the final tag's associated
    * data.
    */
   private long bytesWritten;
   /**
    * Index of the next chunk to start. It feeds both the nonce and the associated data, and after
    * the last chunk it equals the number of chunks, which computeFinalTag uses.
    */
   private long chunkIndex;
   private byte[] sessionKey;
   private AeadCipherState cipher;

   /**
    * These defaults match the only AEAD id that parseHeader accepts (2) and a chunk size exponent
    * of 6, that is 4096-byte chunks. Parsing a header overwrites them.
    */
   public AeadEncryptedDataPacket() {
      this.setBufferSize(20);
      this.cipherAlgorithm = 9;
      this.aeadAlgorithm = 2;
      this.chunkSizeExponent = 6;
      this.chunkIndex = 0L;
      this.bufferedLength = 0;
      this.chunkOffset = 0;
      this.bytesWritten = 0L;
   }

   /**
    * Copies the first length bytes of symmetricKey and sizes chunkCiphertext from the current
    * chunkSizeExponent and tag length, so it belongs after parseHeader. Because + binds tighter
    * than <<, the size is (1 << (exponent + 6)) + tag, so exponent 6 gives 4096 bytes plus the
    * tag. The chunk fill level and the plaintext count restart at zero.
    */
   public void setKey(byte[] symmetricKey, int length) throws DecodeException {
      this.reset();
      this.keySet = true;
      this.chunkCiphertext = new byte[(1 << this.chunkSizeExponent + 6) + AeadUtils.getTagLength(this.aeadAlgorithm)];
      this.chunkOffset = 0;
      this.bytesWritten = 0L;
      this.sessionKey = ByteUtils.copyOfRange(symmetricKey, 0, length);
   }

   @Override
   protected void writePacketBody(PacketOutput out) throws DecodeException {
      if (this.iv != null && (this.isDynamicData() || this.encryptedData != null)) {
         this.writeValue(out, 1, 1);
         this.writeValue(out, this.cipherAlgorithm, 1);
         this.writeValue(out, this.aeadAlgorithm, 1);
         this.writeValue(out, this.chunkSizeExponent, 1);
         out.write(this.iv, this.iv.length);
         if (null != this.encryptedData) {
            out.write(this.encryptedData, this.encryptedData.length);
         }

      } else {
         throw new DecodeException(113, AeadUtils.getErrorMessage(113));
      }
   }

   @Override
   protected void parseHeader() throws DecodeException {
      int version = this.readUnsigned(1);
      if (version != 1) {
         throw new DecodeException(108, "Do not support version " + version + " AEAD Encrypted Data Packet.");
      } else {
         this.cipherAlgorithm = (byte)this.readUnsigned(1);
         this.aeadAlgorithm = (byte)this.readUnsigned(1);
         // The IV length is looked up before the id check. Since only id 2 passes that check, the
         // length is always 15 by the time it is used.
         int ivLength = this.ivLengthFor(this.aeadAlgorithm);
         if (this.aeadAlgorithm != 2) {
            throw new DecodeException(108, "Do not support AEAD Algorithm ID " + this.aeadAlgorithm);
         } else {
            this.chunkSizeExponent = this.readUnsigned(1);
            // For a dynamic length only the IV is read and the rest is streamed; otherwise
            // everything after the IV is kept as encryptedData.
            if (this.isDynamicLength()) {
               this.iv = new byte[ivLength];
               this.readInto(this.iv, ivLength);
               this.encryptedData = null;
            } else {
               this.iv = this.readBytes(ivLength);
               this.encryptedData = this.readBytes(-1);
            }

         }
      }
   }

   /**
    * Chunk Size is printed as the raw exponent, for example 6, not as a byte count. The ciphertext
    * itself is never dumped, only a marker, plus the remaining length when the length is dynamic.
    */
   @Override
   public String toString() {
      this.reset();
      super.toString();
      this.dumpBuilder.append("\r\n\tVersion: 1");
      this.dumpBuilder.append("\r\n\tCipher Algorithm: ");
      this.dumpBuilder.append(AeadUtils.getCipherName(this.cipherAlgorithm));
      this.dumpBuilder.append("\r\n\tAEAD Algorithm: ");
      this.dumpBuilder.append(AeadUtils.getAeadName(this.aeadAlgorithm));
      this.dumpBuilder.append("\r\n\tChunk Size: ");
      this.dumpBuilder.append(this.chunkSizeExponent);
      this.dumpBuilder.append("\r\n\tIV: ");
      if (this.iv != null) {
         AeadUtils.appendHex(this.iv, this.iv.length, this.dumpBuilder);
      }

      this.dumpBuilder.append("\r\n\tEncrypted Data: ");
      if (this.isDynamicLength() || this.isDynamicData()) {
         this.dumpBuilder.append("[Dynamic Data]");
         if (this.isDynamicLength()) {
            this.dumpBuilder.append(", len = ");
            this.dumpBuilder.append(this.getRemainingLength());
         }
      }

      return this.dumpBuilder.getText();
   }

   @Override
   public int getPacketTag() {
      return 4;
   }

   /**
    * Refills outputBuffer from the start. Each pass reads up to 131072 body bytes, hands
    * everything staged to processChunks, and returns as soon as a pass yields plaintext, growing
    * outputBuffer when needed. A pass that yields nothing, such as one that only completes part of
    * a chunk, loops to read more until the body is finished or a read returns nothing. Any
    * failure, including a bad final tag, is rethrown as error 130.
    */
   @Override
   protected void fillDecryptedBuffer() throws DecodeException {
      this.bufferPosition = 0;
      this.outputLength = 0;
      byte[] buffer = new byte[131072];
      // The input is finished when no bytes of the body remain.
      boolean finished = false;

      int readLen;
      do {
         readLen = this.readInto(buffer, 131072);
         if (!finished && this.getRemainingLength() == 0L) {
            finished = true;
         }

         if (readLen > 0) {
            AeadUtils.copyBytes(buffer, 0, this.readChunkBuffer, this.bufferedLength, readLen);
            this.bufferedLength += readLen;
         }

         if (this.bufferedLength > 0) {
            try {
               byte[] processed = this.processChunks(this.readChunkBuffer, 0, this.bufferedLength, finished);
               // processChunks copies every byte it is given into chunkCiphertext, so the staging
               // buffer can be emptied here even when no plaintext came out.
               this.bufferedLength = 0;
               if (processed != null && processed.length > 0) {
                  if (processed.length + this.outputLength > this.outputBuffer.length) {
                     byte[] expanded = new byte[processed.length + this.outputLength];
                     System.arraycopy(this.outputBuffer, 0, expanded, 0, this.outputLength);
                     this.outputBuffer = expanded;
                  }

                  System.arraycopy(processed, 0, this.outputBuffer, this.outputLength, processed.length);
                  this.outputLength += processed.length;
                  return;
               }
            } catch (Exception ex) {
               throw new DecodeException(ex, 130, AeadUtils.getErrorMessage(130));
            }
         }
      } while(!finished && readLen > 0);

   }

   @Override
   protected void skipData() throws DecodeException {
      throw new DecodeException(123, AeadUtils.getErrorMessage(112));
   }

   @Override
   protected void finish() throws DecodeException {
      try {
         byte[] finalChunk = Globals.EMPTY_BYTES;
         if (this.keySet) {
            // Any encrypted input still buffered is treated as the last input, so the final tag
            // gets checked.
            finalChunk = this.processChunks(this.readChunkBuffer, 0, this.bufferedLength, true);
         }

         this.emitOutput(finalChunk, finalChunk.length);
         this.outputLength = 0;
      } catch (Exception ex) {
         throw new DecodeException(ex, 130, AeadUtils.getErrorMessage(130));
      }
   }

   /**
    * Builds the 13-byte associated data. Byte 0 is 192 OR-ed with the packet type, followed by
    * version 1, the cipher id, the AEAD id and the chunk size exponent, then chunkIndex as 8 bytes
    * at offsets 5 to 12. Consecutive chunks differ only in the index.
    */
   private byte[] buildAdditionalData() {
      byte[] additionalData = new byte[13];
      additionalData[0] = (byte)(192 | this.getPacketType());
      additionalData[1] = 1;
      additionalData[2] = this.cipherAlgorithm;
      additionalData[3] = this.aeadAlgorithm;
      additionalData[4] = (byte)this.chunkSizeExponent;
      ByteUtils.writeLong(this.chunkIndex, additionalData, 5, 8);
      return additionalData;
   }

   /**
    * Decrypts every whole chunk the input completes and leaves a partial chunk in chunkCiphertext
    * for the next call. A full chunk is chunkCiphertext.length bytes, the chunk data plus its own
    * tag. When finished is true, the last tagLength bytes of the input are the final tag instead.
    * Returns this call's plaintext, which may be empty.
    */
   private byte[] processChunks(byte[] source, int offset, int length, boolean finished) throws Exception {
      ByteArrayBuffer plainTextOutput = new ByteArrayBuffer();
      int normalChunkSize = this.chunkCiphertext.length;
      int tagLength = AeadUtils.getTagLength(this.aeadAlgorithm);
      int currOffset = 0;

      while(currOffset < length) {
         // A new cipher, and with it a new chunkIndex, starts only at a chunk boundary. It does
         // not start when the last input holds nothing but the final tag, because the extra
         // increment would change the index that computeFinalTag uses.
         if (this.chunkOffset == 0 && !(finished && length - currOffset <= tagLength)) {
            byte[] additionalData = this.buildAdditionalData();
            byte[] nonce = new byte[this.iv.length];
            this.buildNonce(nonce);
            this.cipher = AeadUtils.createAeadCipher(this.cipherAlgorithm, this.aeadAlgorithm, this.sessionKey, nonce, additionalData, tagLength, true);
            ++this.chunkIndex;
         }

         int remaining = length - currOffset;
         if (this.chunkOffset < normalChunkSize) {
            int copyLength = normalChunkSize - this.chunkOffset;
            copyLength = copyLength <= remaining ? copyLength : remaining;
            System.arraycopy(source, offset + currOffset, this.chunkCiphertext, this.chunkOffset, copyLength);
            this.chunkOffset += copyLength;
            currOffset += copyLength;
            remaining -= copyLength;
         }

         // On the last input the trailing bytes are the final authentication tag
         boolean willRequireTag = finished && this.chunkOffset <= normalChunkSize && remaining < tagLength;
         if (this.chunkOffset == normalChunkSize || willRequireTag) {
            byte[] tag = new byte[tagLength];
            if (willRequireTag) {
               // The final tag can straddle the chunk buffer and the source. Example with a
               // 16-byte tag: 116 last bytes arrive and all fit, so remaining is 0. The 16 bytes
               // are taken back off chunkOffset, which drops to 100, and those 100 bytes are
               // decrypted as the last chunk.
               int needFromChunkBuffer = tagLength - remaining;
               this.chunkOffset -= needFromChunkBuffer;
               System.arraycopy(this.chunkCiphertext, this.chunkOffset, tag, 0, needFromChunkBuffer);
               System.arraycopy(source, offset + currOffset, tag, needFromChunkBuffer, remaining);
            }

            // This is skipped when only the final tag was left, so no empty chunk is decrypted. A
            // full or last chunk is decrypted in one call, and the buffer restarts at offset 0.
            if (this.chunkOffset > 0) {
               byte[] decrypted = this.cipher.processBytes(this.chunkCiphertext, 0, this.chunkOffset, true);
               this.bytesWritten += decrypted.length;
               plainTextOutput.append(decrypted);
               this.chunkOffset = 0;
            }

            if (willRequireTag) {
               byte[] expectedTag = this.computeFinalTag();
               // The comparison runs in constant time. A mismatch throws; otherwise the break ends
               // processing, so nothing after the final tag is read.
               if (!ByteUtils.constantTimeEquals(expectedTag, tag)) {
                  throw new DecodeException(130, "Invalid final AEAD authentication tag.");
               }
               break;
            }
         }
      }

      return plainTextOutput.toByteArray();
   }

   /**
    * Runs a fresh cipher over no input, using the nonce for the current chunkIndex and 21 bytes of
    * associated data: the usual 13 plus bytesWritten as 8 bytes. The expected tag therefore
    * depends on the total plaintext length.
    */
   private byte[] computeFinalTag() throws Exception {
      int tagLength = AeadUtils.getTagLength(this.aeadAlgorithm);
      byte[] adata = this.buildAdditionalData();
      byte[] finalAdata = new byte[21];
      System.arraycopy(adata, 0, finalAdata, 0, adata.length);
      ByteUtils.writeLong(this.bytesWritten, finalAdata, 13, 8);
      byte[] nonce = new byte[this.iv.length];
      this.buildNonce(nonce);
      this.cipher = AeadUtils.createAeadCipher(this.cipherAlgorithm, this.aeadAlgorithm, this.sessionKey, nonce, finalAdata, tagLength, false);
      return this.cipher.doFinal(Globals.EMPTY_BYTES, 0, 0, true);
   }

   private int ivLengthFor(int aeadAlgorithm) {
      return aeadAlgorithm == 2 ? 15 : 16;
   }

   // XORs the chunk index into the last 8 bytes of the IV
   private void buildNonce(byte[] nonce) {
      AeadUtils.copyBytes(this.iv, 0, nonce, 0, nonce.length);
      // For the 15-byte IV the offset is 7, which covers bytes 7 to 14. Chunk 0 XORs in zero, so
      // its nonce equals the IV.
      int octetsOffset = nonce.length - 8;
      ByteUtils.writeLong(ByteUtils.readLong(nonce, octetsOffset, 8) ^ this.chunkIndex, nonce, octetsOffset, 8);
   }
}
