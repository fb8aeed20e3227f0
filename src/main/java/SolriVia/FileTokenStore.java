package SolriVia;

/**
 * A token store in a file at a path.
 */
class FileTokenStore implements TokenStore {
	final String path;

	FileTokenStore(String path) {
		// The path is stored as given; nothing is read or checked here.
		this.path = path;
	}
}
