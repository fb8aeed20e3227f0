package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * A blob held in memory, read as a stream.
 */
class MemoryBlobStream extends BlobStream
{
	private final byte[] data;
	private int pos;

	MemoryBlobStream()
	{
		this(Globals.EMPTY_BYTES);
	}

	MemoryBlobStream(byte[] data)
	{
		this.data = data;
		// An empty blob is ended before any read.
		this.ended = data.length == 0;
	}

	/** Writes the whole blob. */
	@Override
	public void writeTo(ByteArrayOutputStream output) throws CodedException
	{
		output.writeBytes(this.data);
	}

	/** Reads as many of the next bytes as fit in buf after len. */
	@Override
	public int read(byte[] buf, int len) throws CodedException
	{
		// buf holds len bytes already; returns the new fill, so a full buf returns len unchanged.
		int count = Math.min(buf.length - len, this.data.length - this.pos);
		System.arraycopy(this.data, this.pos, buf, len, count);
		this.pos += count;
		// ended turns true when the last byte is handed out, not on a later empty read.
		this.ended = this.pos == this.data.length;
		return len + count;
	}
}
