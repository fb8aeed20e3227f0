package SolriVia;

import java.io.File;

/**
 * File and number helpers of the key file parsers.
 */
final class teb
{
	private teb()
	{
	}

	/** Reads length bytes at offset as a big-endian number. */
	static int a(byte[] data, int offset, int length)
	{
		return (int)ByteUtils.readLong(data, offset, length);
	}

	/** Puts the path of the file name in the directory into out. */
	static void b(String directory, String name, doa out)
	{
		out.b(new File(directory, name).getPath());
	}

	static boolean c(String path)
	{
		return new File(path).isDirectory();
	}

	static boolean d(String path)
	{
		return new File(path).isFile();
	}

	/** The message of an error code (kept hidden: the code only). */
	static String d(int code)
	{
		return "Error " + code;
	}
}
