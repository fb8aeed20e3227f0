package SolriVia;

/**
 * Collects the bytes read through the wrapped stream, so they can later be
 * written out unchanged instead of through the stream.
 */
class BufferedBlobStream extends ei {

	byte[] buffer = null;
	s stream = new s();
	
	@Override
	public void a(xk output) throws ima {
		// Once bytes were captured they are written as collected, not through the stream.
		if(this.buffer != null) {
			output.b(this.buffer);
		} else {
			stream.a(output);
		}
	}
	
	@Override
	public int b(byte[] buf, int len) throws ima {
		// After the stream reported its end, nothing more is read.
		if(v) {
			return len;
		}
		
		int start = len;
		// Bytes appended by this read lie between start and the returned length; they are added to
		// the buffer.
		len = stream.b(buf, len);
		
		if(buffer == null) {
			buffer = fma.a(buf, start, len - start);
		} else {
			byte[] n = new byte[buffer.length + (len - start)];
			hy.a(buffer, 0, n, 0, buffer.length);
			hy.a(buf, start, n, buffer.length, len - start);
			buffer = n;
		}
		
		v = stream.v;
		
		return len;
	}
}
