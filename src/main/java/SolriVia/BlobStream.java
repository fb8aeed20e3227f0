package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * A blob read as a stream: read(buf, len) reads the next bytes into buf after len and returns the new length,
 * ended tells that the end was reached, writeTo(output) writes the blob out.
 */
abstract class BlobStream
{
	boolean ended;

	/**
	 * Failures surface as CodedException with a numeric code.
	 */
	public abstract void writeTo(ByteArrayOutputStream output) throws CodedException;

	/**
	 * Callers pass the length filled so far and get it back grown.
	 */
	public abstract int read(byte[] buf, int len) throws CodedException;
}
