package SolriVia;

import java.io.File;

/**
 * File and number helpers of the key file parsers.
 */
final class KeyFileUtils
{
	private KeyFileUtils()
	{
	}

	/** Puts the path of the file name in the directory into out. */
	static void joinPath(String directory, String name, TextBuffer out)
	{
		// File joins the two with the platform's separator.
		out.set(new File(directory, name).getPath());
	}

	static boolean isDirectory(String path)
	{
		// False for a missing path as well as for a file.
		return new File(path).isDirectory();
	}

	static boolean isFile(String path)
	{
		return new File(path).isFile();
	}

	/** The message of an error code (kept hidden: the code only). */
	static String errorMessage(int code)
	{
		// Only the number is given, never a text for the code.
		return "Error " + code;
	}
}
