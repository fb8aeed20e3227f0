package SolriVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Growing byte buffer.
 */
class eoa extends ByteArrayOutputStream
{
	/** Appends length bytes of data from offset. */
	void a(byte[] data, int offset, int length)
	{
		this.write(data, offset, length);
	}

	/** Replaces the content with length bytes of data from offset. */
	void b(byte[] data, int offset, int length)
	{
		this.reset();
		this.write(data, offset, length);
	}

	byte[] b()
	{
		return this.toByteArray();
	}

	/** The content as UTF-8 text. */
	String a()
	{
		return this.toString(StandardCharsets.UTF_8);
	}

	boolean c(String text)
	{
		return this.a().equals(text);
	}

	void d()
	{
		this.reset();
	}

	int e()
	{
		return this.size();
	}
}
