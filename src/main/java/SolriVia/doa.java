package SolriVia;

import java.util.Locale;

/**
 * Text buffer with formatting and hex output.
 */
class doa
{
	private final StringBuilder text = new StringBuilder();

	String a()
	{
		return this.text.toString();
	}

	/** Appends the text, formatted with the arguments when there are any. */
	void a(String format, Object... args)
	{
		this.text.append(args.length == 0 ? format : String.format(Locale.ROOT, format, args));
	}

	/** Replaces the content with the text, formatted with the arguments when there are any. */
	void b(String format, Object... args)
	{
		this.text.setLength(0);
		this.a(format, args);
	}

	/** Appends length bytes of data from offset as hex. */
	void d(byte[] data, int offset, int length)
	{
		this.text.append(ByteUtils.toHexString(ByteUtils.copyOfRange(data, offset, offset + length)));
	}

	boolean e(String suffix)
	{
		return this.a().endsWith(suffix);
	}
}
