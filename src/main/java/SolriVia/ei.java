package SolriVia;

/**
 * A blob read as a stream: b(buf, len) reads the next bytes into buf after len and returns the new length, v tells
 * that the end was reached, a(output) writes the blob out.
 */
abstract class ei
{
	boolean v;

	public abstract void a(xk output) throws ima;

	public abstract int b(byte[] buf, int len) throws ima;
}
