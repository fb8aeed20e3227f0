package SolriVia;

/**
 * An error with its category.
 */
class hzb extends Exception {
	final nnb category;

	hzb(nnb category, String message) {
		super(message);
		this.category = category;
	}

	static hzb a(nnb category, String message) {
		return new hzb(category, message);
	}
}
