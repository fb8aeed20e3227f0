package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes read through the wrapped stream, so they can later be
 * written out unchanged instead of through the stream.
 */
class BufferedBlobStream extends BlobStream {

	byte[] buffer = null;
	MemoryBlobStream stream = new MemoryBlobStream();
	
	@Override
	public void writeTo(ByteArrayOutputStream output) throws CodedException {
		// Once bytes were captured they are written as collected, not through the stream.
		if(this.buffer != null) {
			output.writeBytes(this.buffer);
		} else {
			stream.writeTo(output);
		}
	}
	
	@Override
	public int read(byte[] buf, int len) throws CodedException {
		// After the stream reported its end, nothing more is read.
		if(ended) {
			return len;
		}
		
		int start = len;
		// Bytes appended by this read lie between start and the returned length; they are added to
		// the buffer.
		len = stream.read(buf, len);
		
		if(buffer == null) {
			buffer = ByteUtils.copyOfRange(buf, start, len);
		} else {
			byte[] n = new byte[buffer.length + (len - start)];
			System.arraycopy(buffer, 0, n, 0, buffer.length);
			System.arraycopy(buf, start, n, buffer.length, len - start);
			buffer = n;
		}
		
		ended = stream.ended;
		
		return len;
	}
}
