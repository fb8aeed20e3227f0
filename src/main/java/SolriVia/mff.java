package SolriVia;

import java.nio.file.Paths;

/**
 * String helpers for settings values.
 */
class mff {
	/**
	 * The path resolved to an absolute, normalized path.
	 */
	static String au(String path) {
		return Paths.get(path).toAbsolutePath().normalize().toString();
	}
}
