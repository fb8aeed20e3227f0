package SolriVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the OpenPGP packets (RFC 4880 section 4): decode reads the packet header from a stream, with a fixed,
 * partial or dynamic (old-format indeterminate) body length, and lets the subclass parse its fields; the body is
 * then read on demand, and the data the subclass puts in the output buffer is handed out by read.
 */
public abstract class AbstractPacket {
   /** Data for the reader: outputLength bytes, of which bufferPosition have been read. */
   protected byte[] outputBuffer = Globals.EMPTY_BYTES;
   protected int outputLength;
   protected int bufferPosition;
   protected final Dump dumpBuilder = new Dump();
   private InputStream input;
   private int packetType;
   /** Bytes left in the current body part; -1 for a body that runs to the end of the stream. */
   private long remaining;
   private boolean partial;
   private boolean lastPart;
   private boolean dynamicLength;
   private boolean finished;
   private int bufferSize = 65536;

   public abstract int getPacketTag();

   protected abstract void parseHeader() throws DecodeException;

   protected abstract void writePacketBody(PacketOutput out) throws DecodeException;

   /** Reads more of the body and puts the data it gives into the output buffer. */
   protected abstract void fillDecryptedBuffer() throws DecodeException;

   protected abstract void skipData() throws DecodeException;

   /** Called once the body is read to its end. */
   protected abstract void finish() throws DecodeException;

   /** Bodies longer than size are streamed (a dynamic length) instead of being parsed whole with the header. */
   protected void setBufferSize(int size) {
      this.bufferSize = size;
   }

   public void decode(InputStream in) throws DecodeException {
      this.input = in;
      this.partial = false;
      int first = this.readByte();
      // Bit 7 is set in every packet header, old or new format.
      if ((first & 0x80) == 0) {
         throw new DecodeException("Not an OpenPGP packet header.");
      }
      // Bit 6 marks the new format: the tag is in the low six bits. For example, 0xC2 gives tag 2.
      if ((first & 0x40) != 0) {
         this.packetType = first & 0x3F;
         this.readPartLength();
      } else {
         // The old format puts the tag in bits 5-2. Length types 0, 1 and 2 read 1, 2 and 4 length
         // bytes, and type 3 runs to the end of the stream (-1). For example, 0x89 gives tag 2
         // with two length bytes.
         this.packetType = (first >> 2) & 0x0F;
         int lengthType = first & 3;
         this.lastPart = true;
         this.remaining = lengthType == 3 ? -1L : this.readNumber(1 << lengthType);
      }
      // Decided once from the first part. A partial length, an unknown length or a body over
      // bufferSize is streamed.
      this.dynamicLength = this.partial || this.remaining < 0 || this.remaining > this.bufferSize;
      // Drops the data left from an earlier decode before the subclass parses its fields.
      this.reset();
      this.parseHeader();
   }

   /** Reads up to length bytes of the packet's data into b at offset; -1 once all is read. */
   public int read(byte[] b, int offset, int length) throws DecodeException {
      // Loops because a fill may emit nothing. finish runs once, and after that finished makes
      // every call return -1.
      while (this.bufferPosition >= this.outputLength) {
         if (this.finished) {
            return -1;
         }
         this.bufferPosition = 0;
         this.outputLength = 0;
         // A -1 length reaches 0 only when readInto meets the end of the stream.
         if (this.remaining == 0) {
            this.finish();
            this.finished = true;
         } else {
            this.fillDecryptedBuffer();
         }
      }
      int count = Math.min(length, this.outputLength - this.bufferPosition);
      System.arraycopy(this.outputBuffer, this.bufferPosition, b, offset, count);
      this.bufferPosition += count;
      return count;
   }

   public void skip() throws DecodeException {
      this.skipData();
   }

   /** Writes the packet's body. */
   public void write(PacketOutput out) throws DecodeException {
      this.writePacketBody(out);
   }

   /** Writes value as length big-endian bytes. */
   protected void writeValue(PacketOutput out, int value, int length) throws DecodeException {
      byte[] bytes = new byte[length];
      ByteUtils.writeLong(value, bytes, 0, length);
      out.write(bytes, length);
   }

   /** Reads up to max bytes of the body into buf, across partial parts; returns the count read. */
   protected int readInto(byte[] buf, int max) throws DecodeException {
      int count = 0;
      try {
         while (count < max && this.remaining != 0) {
            // The cast cannot overflow, because the result is at most max - count.
            int wanted = this.remaining < 0 ? max - count : (int) Math.min(max - count, this.remaining);
            int read = this.input.read(buf, count, wanted);
            if (read < 0) {
               // Running out of data is an error only when a length was given. For a -1 length it
               // is the normal end.
               if (this.remaining > 0) {
                  throw new DecodeException("Unexpected end of packet data.");
               }
               this.remaining = 0;
               break;
            }
            count += read;
            if (this.remaining > 0) {
               this.remaining -= read;
               // When a partial part is used up, the next part's length header is read before the
               // body goes on. The last part ends at 0.
               if (this.remaining == 0 && !this.lastPart) {
                  this.readPartLength();
               }
            }
         }
      } catch (IOException ex) {
         throw new DecodeException(ex);
      }
      return count;
   }

   /** Reads length bytes of the body, or with -1 all that is left. */
   protected byte[] readBytes(int length) throws DecodeException {
      if (length < 0) {
         ByteArrayBuffer all = new ByteArrayBuffer();
         byte[] buf = new byte[8192];
         // Ends once readInto returns 0, that is, when the body is exhausted.
         for (int count; (count = this.readInto(buf, buf.length)) > 0; ) {
            all.write(buf, 0, count);
         }
         return all.toByteArray();
      }
      byte[] bytes = new byte[length];
      // Fewer bytes means the body ended before length.
      if (this.readInto(bytes, length) < length) {
         throw new DecodeException("Unexpected end of packet data.");
      }
      return bytes;
   }

   /** Reads length body bytes as a big-endian number. */
   protected int readUnsigned(int length) throws DecodeException {
      return (int) ByteUtils.readLong(this.readBytes(length), 0, length);
   }

   /** Bytes left of the body (of the current part for partial lengths); -1 when it runs to the end of the stream. */
   protected long getRemainingLength() {
      return this.remaining;
   }

   protected int getPacketType() {
      return this.packetType;
   }

   protected boolean isDynamicLength() {
      return this.dynamicLength;
   }

   /** Whether the packet's data is streamed rather than held with its fields. */
   protected boolean isDynamicData() {
      return this.dynamicLength;
   }

   /** Adds length bytes of data to the output buffer. */
   protected void emitOutput(byte[] data, int length) {
      // The buffer grows to exactly the size needed.
      if (this.outputLength + length > this.outputBuffer.length) {
         byte[] expanded = new byte[this.outputLength + length];
         System.arraycopy(this.outputBuffer, 0, expanded, 0, this.outputLength);
         this.outputBuffer = expanded;
      }
      System.arraycopy(data, 0, this.outputBuffer, this.outputLength, length);
      this.outputLength += length;
   }

   /** Empties the output buffer, so reading starts over on what is left of the body. */
   protected void reset() {
      this.outputLength = 0;
      this.bufferPosition = 0;
      this.finished = false;
   }

   @Override
   public String toString() {
      // The shared builder is cleared on each call, so the text holds this packet only.
      this.dumpBuilder.clear();
      this.dumpBuilder.append("Packet Type: ").append(this.packetType);
      return this.dumpBuilder.getText();
   }

   /** Reads a new-format body length; a partial length means more parts follow. */
   private void readPartLength() throws DecodeException {
      int first = this.readByte();
      // Values 0-191, 192-223 and 255 give the last part's length. Values 224-254 give a partial
      // part.
      this.lastPart = first < 224 || first == 255;
      if (first < 192) {
         this.remaining = first;
      } else if (first < 224) {
         // For example, 0xC5 0x10 gives (5 << 8) + 16 + 192 = 1488.
         this.remaining = ((first - 192) << 8) + this.readByte() + 192;
      } else if (first == 255) {
         this.remaining = this.readNumber(4);
      } else {
         this.partial = true;
         // For example, 0xEA gives 1 << 10 = 1024 bytes.
         this.remaining = 1L << (first & 0x1F);
      }
   }

   private long readNumber(int length) throws DecodeException {
      long value = 0;
      for (int i = 0; i < length; i++) {
         // Big-endian: the first byte read is the most significant.
         value = (value << 8) | this.readByte();
      }
      return value;
   }

   private int readByte() throws DecodeException {
      try {
         int value = this.input.read();
         if (value < 0) {
            throw new DecodeException("Unexpected end of packet data.");
         }
         return value;
      } catch (IOException ex) {
         throw new DecodeException(ex);
      }
   }

   /** The text of a packet dump. */
   public static final class Dump {
      private final StringBuilder text = new StringBuilder();

      public Dump append(Object value) {
         this.text.append(value);
         return this;
      }

      public String getText() {
         return this.text.toString();
      }

      void clear() {
         this.text.setLength(0);
      }
   }
}
