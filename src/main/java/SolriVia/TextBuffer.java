package SolriVia;

import java.util.Locale;

/**
 * Text buffer with formatting and hex output.
 */
class TextBuffer
{
	private final StringBuilder text = new StringBuilder();

	String text()
	{
		return this.text.toString();
	}

	/** Appends the text, formatted with the arguments when there are any. */
	void append(String format, Object... args)
	{
		// Without arguments the text is taken literally, so a % in it needs no escaping.
		// Locale.ROOT keeps number formatting independent of locale.
		this.text.append(args.length == 0 ? format : String.format(Locale.ROOT, format, args));
	}

	/** Replaces the content with the text, formatted with the arguments when there are any. */
	void set(String format, Object... args)
	{
		this.text.setLength(0);
		this.append(format, args);
	}

	/** Appends length bytes of data from offset as hex. */
	void appendHex(byte[] data, int offset, int length)
	{
		this.text.append(ByteUtils.toHexString(ByteUtils.copyOfRange(data, offset, offset + length)));
	}

	boolean endsWith(String suffix)
	{
		// Builds the whole string on every call.
		return this.text().endsWith(suffix);
	}
}
