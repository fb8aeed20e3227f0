package SolriVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Growing byte buffer.
 */
class DataBuffer extends ByteArrayOutputStream
{
	/** Replaces the content with length bytes of data from offset. */
	void replace(byte[] data, int offset, int length)
	{
		// reset only sets the count to zero; the old array is reused and overwritten.
		this.reset();
		this.write(data, offset, length);
	}

	/** The content as UTF-8 text. */
	String text()
	{
		// Malformed UTF-8 becomes replacement characters, not an error.
		return this.toString(StandardCharsets.UTF_8);
	}

	boolean textEquals(String text)
	{
		return this.text().equals(text);
	}
}
