package SolriVia;

/**
 * A blob held in memory, read as a stream.
 */
class s extends ei
{
	private final byte[] data;
	private int pos;

	s()
	{
		this(Globals.EMPTY_BYTES);
	}

	s(byte[] data)
	{
		this.data = data;
		this.v = data.length == 0;
	}

	/** Writes the whole blob. */
	@Override
	public void a(xk output) throws ima
	{
		output.b(this.data);
	}

	/** Reads as many of the next bytes as fit in buf after len. */
	@Override
	public int b(byte[] buf, int len) throws ima
	{
		int count = Math.min(buf.length - len, this.data.length - this.pos);
		hy.a(this.data, this.pos, buf, len, count);
		this.pos += count;
		this.v = this.pos == this.data.length;
		return len + count;
	}
}
