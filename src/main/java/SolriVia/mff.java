package SolriVia;

import java.nio.file.Paths;

/**
 * String helpers for settings values.
 */
class mff {
	/**
	 * The value as a boolean; the default when it is null or empty.
	 */
	static boolean c(String value, boolean def) {
		return value == null || value.trim().isEmpty() ? def : Boolean.parseBoolean(value.trim());
	}

	/**
	 * The value, or the default when it is null.
	 */
	static String i(String value, String def) {
		return value == null ? def : value;
	}

	/**
	 * The path resolved to an absolute, normalized path.
	 */
	static String au(String path) {
		return Paths.get(path).toAbsolutePath().normalize().toString();
	}
}
