package SolriVia;

/**
 * Array copy.
 */
final class hy
{
	private hy()
	{
	}

	static void a(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length)
	{
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}
}
