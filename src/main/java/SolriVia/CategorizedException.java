/*
 * A checked exception whose message carries an ErrorCategory; create builds it exactly as the
 * constructor does.
 */
package SolriVia;

/**
 * An error with its category.
 */
class CategorizedException extends Exception {
	final ErrorCategory category;

	CategorizedException(ErrorCategory category, String message) {
		super(message);
		this.category = category;
	}

	static CategorizedException create(ErrorCategory category, String message) {
		return new CategorizedException(category, message);
	}
}
