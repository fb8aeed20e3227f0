/*
 * Parses a keybox byte array: first a header blob with a magic value and timestamps, then key
 * blobs read one after another until the data ends. Every read goes through ensureAvailable, which
 * throws code 147 when the data runs short, and advances the shared position pos. Each key blob is
 * walked field by field and its checksum is verified; for type 2 blobs the key data is then
 * decoded into the keys Vector. Bad checksums and decoding errors go to the optional logger
 * instead of being thrown.
 */
package SolriVia;

import java.util.Vector;

class KeyboxParser extends KeyFileParser
{
	private byte[] data;
	private int pos;
	
	private int flags;
	
	private long createdAt;
	private long lastMaintenance;
	
	/**
	 * Filled by parseKeybox. getKeys returns this same instance, and each parse clears it.
	 */
	private Vector keys;
	private ParserLog logger;
	
	public KeyboxParser()
	{
		this.keys = new Vector();
		this.createdAt = 0;
		this.lastMaintenance = 0;
		this.flags = 0;
		this.pos = 0;
		this.logger = null;
	}
	
	public void setLogger(ParserLog log)
	{
		this.logger = log;
	}
	
	public Vector getKeys()
	{
		return this.keys;
	}
	
	/**
	 * Resets pos and clears keys, so one parser can be reused. The first blob must have type 1 and
	 * the magic KBXf, or code 147 is thrown.
	 */
	public void parseKeybox(byte[] keyboxData)
	{
		DataBuffer tempBuffer = new DataBuffer();
		this.data = keyboxData;
		this.pos = 0;
		this.keys.clear();
		
		// First blob
		int firstBlobLength = this.readInt();
		byte firstBlobType = this.readByte();
		if(firstBlobType != 0x01) {
			throw new CodedException(147, KeyFileUtils.errorMessage(147));
		}
		
		byte firstBlobVersion = this.readByte();
		this.flags = this.readUShort();
		
		this.readInto(4, tempBuffer);
		if(!tempBuffer.textEquals("KBXf")) {
			throw new CodedException(147, KeyFileUtils.errorMessage(147));
		}

		// The reserved words are read only to move pos forward.
		int reserved1 = this.readInt();
		this.createdAt = this.readInt();
		this.lastMaintenance = this.readInt();
		int reserved2 = this.readInt();
		int reserved3 = this.readInt();
		
		// Write first blob information to debug stream
		if(this.isDebugEnabled())
		{
			TextBuffer debugBuffer = new TextBuffer();
			debugBuffer.set("Found First blob. Length: %d, Flags: %d, "
				+ "Created at: %d, Last maintenance run: %d", 
				firstBlobLength, this.flags, this.createdAt,
				this.lastMaintenance);
			logMessage(debugBuffer.text());
		}
		
		// Other Blobs
		while(this.pos < this.data.length)
		{
			// Each call consumes exactly one blob and leaves pos at blobOffset + blobLength after
			// the checksum. The loop therefore stops at the end of the data, or throws on a short
			// blob.
			this.parseKeyBlob();
		}
	}
	
	/**
	 * A directory counts only if it holds a pubring.kbx file. Any other path is judged by its name
	 * ending in pubring.kbx, without checking that it exists.
	 */
	public static boolean isKeyboxPresent(String keysPath)
	{
		if(KeyFileUtils.isDirectory(keysPath)) {
			TextBuffer tempBuffer = new TextBuffer();
			KeyFileUtils.joinPath(keysPath, "pubring.kbx", tempBuffer);
			return KeyFileUtils.isFile(tempBuffer.text());
		} else {
			TextBuffer tempBuffer = new TextBuffer();
			tempBuffer.set(keysPath);
			return tempBuffer.endsWith("pubring.kbx");
		}
	}
	
	private void parseKeyBlob()
	{
		// The key id, uid and data offsets inside the blob are all relative to this start.
		int blobOffset = this.pos;
		int blobLength = this.readInt();
		byte blobType = this.readByte();
		byte blobVersion = this.readByte();
		int blobFlags = this.readUShort();
		int blobDataOffset = this.readInt();
		int blobDataLength = this.readInt();
		int keyCount = this.readUShort();
		int keyInfoLength = this.readUShort();
		boolean debug = this.isDebugEnabled();
		DataBuffer tempBuffer = new DataBuffer();
		DataBuffer kidBuffer = new DataBuffer();
		TextBuffer debugBuffer = new TextBuffer();
		Vector keyFiles = new Vector();
		
		if(debug)
		{
			debugBuffer.append("Found key blob. Length: %d, Type: %s, Version: %d, " +
				"Blob-Flags: %d, ",
				blobLength, this.keyFormatName(blobType), blobVersion, 
				blobFlags);
				
			debugBuffer.append("Data-Offset: %d, Data-Length: %d, Key-Count: %d, " +
				"Key-Info-Length: %d.\r\n",
				blobDataOffset, blobDataLength, keyCount, keyInfoLength);
		}
		
		// Read Key-Info
		for(int i = 0; i < keyCount; i++)
		{
			tempBuffer.reset();
			kidBuffer.reset();
			
			// Checks the whole entry before reading. Each entry reads 28 bytes (20 fingerprint, 4
			// offset, 2 flags, 2 reserved) and skips the rest of keyInfoLength, so a length of 28
			// skips nothing.
			this.ensureAvailable(keyInfoLength);
			this.readInto(20, tempBuffer);
			
			// Key-ID
			int keyIdOffset = this.readInt();
			int keyFlags = this.readUShort();
			int keyReserved = this.readUShort();
			this.skip(keyInfoLength - 28); // skip rest
			
			// Key-Kid
			kidBuffer.reset();
			// The 8-byte key id is copied from blobOffset + keyIdOffset without moving pos.
			kidBuffer.replace(this.data, blobOffset + keyIdOffset, 8);

			KeyboxKeyInfo keyFile = new KeyboxKeyInfo();
			keyFile.set(tempBuffer.toByteArray(), 20, kidBuffer, keyFlags);
			keyFiles.add(keyFile);
			
			if(debug)
			{
				debugBuffer.append("\t[%d] Key-Fingerprint: ", i);
				debugBuffer.appendHex(tempBuffer.toByteArray(), 0, 20);
				debugBuffer.append(" Key-Flags: %d, Key-Kid-Offset: %d, " +
					"Key-Kid: ", keyFlags, keyIdOffset);
				
				debugBuffer.appendHex(kidBuffer.toByteArray(), 0, kidBuffer.size());
				
				debugBuffer.append("\r\n");
			}
		}
		
		DataBuffer serialNumber = new DataBuffer();
		
		// Serial-Number
		int serialLength = this.readUShort();
		this.readInto(serialLength, serialNumber);
		if(debug)
		{
			debugBuffer.append("Serial-Number: ");
			debugBuffer.appendHex(serialNumber.toByteArray(), 0, serialNumber.size());
			debugBuffer.append(", ");
		}
			
		// Uid-Count and Uid-Info-Length
		int uidCount = this.readUShort();
		int uidInfoLength = this.readUShort();
		if(debug)
		{
			debugBuffer.append("Uid-Count: %d, Uid-Info-Length: %d\r\n", uidCount, 
				uidInfoLength);
		}
		
		for(int i = 0; i < uidCount; i++)
		{
			// Each uid entry reads 12 bytes (4+4+2+2) and skips the rest of uidInfoLength. The uid
			// text is copied from its blob-relative offset without moving pos.
			this.ensureAvailable(uidInfoLength);
			
			int uidOffset = this.readInt();
			int uidLength = this.readInt();
			int uidFlags = this.readUShort();
			int uidValidity = this.readUShort();
			this.skip(uidInfoLength - 12); // Skip rest
			
			kidBuffer.replace(this.data, blobOffset + uidOffset, uidLength);

			if(debug)
			{
				debugBuffer.append("\t[%d] Uid-Offset: %d, Uid-Length: %d, " +
					"Uid-Flags: %d, Uid-Validity: %d, Uid: %s\r\n", i, 
					uidOffset, uidLength, uidFlags, uidValidity, 
					kidBuffer.text());
			}
		}
		
		// Signature Count
		int signCount = this.readUShort();
		int signInfoLength = this.readUShort();
		// Each signature entry consumes 4 bytes here.
		for(int i = 0; i < signCount; i++)
		{
			this.readInt();
		}
		
		int ownerTrust = this.readUByte();
		int allValidity = this.readUByte();
		
		int recheckAfter = this.readUShort();
		int latestTs = this.readInt();
		int newestTs = this.readInt();
		int blobTs = this.readInt();
		
		// Unknown blob
		int blobUnknownOffset = this.readInt();
		kidBuffer.reset();
		this.readInto(blobUnknownOffset, kidBuffer);
		
		// Key Blob, read from the data offset: X.509 blobs keep their strings before it
		this.pos = blobOffset + blobDataOffset;
		
		DataBuffer blobData = new DataBuffer();
		this.readInto(blobDataLength, blobData);
		
		// Checksum
		int remainingKeyData = blobOffset + blobLength - 20 - this.pos;
		this.skip(remainingKeyData);
		
		kidBuffer.reset();
		this.readInto(20, kidBuffer);
		
		if(debug)
		{
			debugBuffer.append("Checksum: ");
			debugBuffer.appendHex(kidBuffer.toByteArray(), 0, kidBuffer.size());
			logMessage(debugBuffer.text());
		}
		
		// A bad checksum is logged and the blob dropped. pos already sits at the blob's end, so
		// parsing continues with the next blob.
		if(!KeyboxParser.verifyChecksum(this.data, blobOffset, 
			blobLength - 20 - remainingKeyData, kidBuffer.toByteArray(), 
			kidBuffer.size()))
		{
			debugBuffer.set("Key blob with base offset of %d has invalid " +
				"checksum.", blobOffset);
			logError(147, debugBuffer.text());
			return;
		}
		
		// Only type 2 blobs have their key data decoded into keys; other types stop after the
		// checksum check.
		if(blobType == 0x02)
		{
			ErrorList reporter = new ErrorList();
			KeyblockReader.readKeys(blobData.toByteArray(), blobData.size(), 
				this.keys, true, reporter);
			
			if(reporter.size() > 0)
			{
				for(int i = 0; i < reporter.size(); i++)
				{
					this.logError(117, reporter.get(i));
				}
			}
		}
	}
	
	/**
	 * Tries SHA-1 over the range first and compares it in constant time. Failing that, a checksum
	 * starting with four zero bytes is compared byte by byte, from index 4, against the MD5
	 * digest.
	 */
	private static boolean verifyChecksum(byte[] data, int offset, 
		int length, byte[] checksum, int checksumLength)
	{
		byte[] calculatedChecksum = null;
		
		try
		{
			NamedHash crypt = new NamedHash();
			crypt.init("SHA1");
			crypt.update(data, offset, length, true);
			calculatedChecksum = crypt.getResult();
		}
		catch(HashingException ex)
		{
		}
		
		if(ByteUtils.constantTimeEquals(checksum, calculatedChecksum)) {
			return true;
		}
		
		if(checksum[0] == 0 && checksum[1] == 0 && checksum[2] == 0 && checksum[3] == 0)
		{
			// A checksum starting with four zero bytes is compared as MD5
			// against the remaining bytes.
			try
			{
				NamedHash crypt = new NamedHash();
				crypt.init("MD5");
				crypt.update(data, offset, length, true);
				calculatedChecksum = crypt.getResult();
			}
			catch(HashingException ex)
			{
			}
			
			// With a 20-byte checksum this compares bytes 4 to 19 with MD5 digest bytes 0 to 15.
			for(int i = 4; i < checksumLength; i++)
			{
				if(checksum[i] != calculatedChecksum[i - 4]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	private int readUByte() 
	{
		return this.readUnsigned(1);
	}
	
	private int readUShort()
	{
		return this.readUnsigned(2);
	}
	
	private int readInt()
	{
		return this.readUnsigned(4);
	}
	
	/**
	 * Reads length bytes as one value via ByteUtils.readLong. The cast to int makes 4-byte values
	 * above 2^31-1 negative.
	 */
	private int readUnsigned(int length)
	{
		this.ensureAvailable(length);
		int res = (int)ByteUtils.readLong(this.data, this.pos, length);
		this.pos += length;
		return res;
	}
	
	private byte readByte()
	{
		this.ensureAvailable(1);
		byte value = this.data[this.pos];
		this.pos++;
		return value;
	}
	
	private void skip(int skipLength)
	{
		this.ensureAvailable(skipLength);
		this.pos += skipLength;
	}
	
	private void readInto(int readLength, DataBuffer buffer)
	{
		this.ensureAvailable(readLength);
		buffer.write(this.data, this.pos, readLength);
		this.pos += readLength;
	}
	
	/**
	 * Throws code 147 when pos + readLength runs past the end of the data.
	 */
	private void ensureAvailable(int readLength)
		throws CodedException
	{
		if(this.pos + readLength > this.data.length) {
			throw new CodedException(147, KeyFileUtils.errorMessage(147));
		}
	}
	
	/**
	 * Used only to name the blob type in debug output; unknown types give an empty string.
	 */
	private String keyFormatName(int keyFormat)
	{
		if(keyFormat == 0x02) {
			return "OpenPGP";
		} else if(keyFormat == 0x03) {
			return "X509";
		} else if(keyFormat == 0x01) {
			return "FirstBlob";
		}
		return "";
	}
	
	private void logError(int code, String errorMsg)
	{
		if(this.logger != null) {
			this.logger.error(code, errorMsg);
		}
	}
	
	private void logMessage(String message)
	{
		if(this.logger != null) {
			this.logger.message(message);
		}
	}
	
	/**
	 * Debug text is built only when a logger is set and has level 2 enabled.
	 */
	private boolean isDebugEnabled()
	{
		if(this.logger == null) {
			return false;
		} else {
			return this.logger.isEnabled(2);
		}
	}

}
