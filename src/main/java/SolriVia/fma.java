package SolriVia;

/**
 * Byte array helpers of the short-named parts.
 */
final class fma
{
	private fma()
	{
	}

	/** Copies length bytes of data from offset. */
	static byte[] a(byte[] data, int offset, int length)
	{
		return ByteUtils.copyOfRange(data, offset, offset + length);
	}

	static boolean b(byte[] first, byte[] second)
	{
		return ByteUtils.constantTimeEquals(first, second);
	}
}
