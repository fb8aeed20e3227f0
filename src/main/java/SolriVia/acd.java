package SolriVia;

/**
 * A token store in a file at a path.
 */
class acd implements ecd {
	final String path;

	acd(String path) {
		this.path = path;
	}
}
