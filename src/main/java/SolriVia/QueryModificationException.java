package SolriVia;

public class QueryModificationException extends Exception {
	
	/** The kind of QueryModificationException */
	private Kind kind;
	
	/** The value that caused the QueryModification exception */
	private Object value;
	
	/**
	 * Creates a new QueryModificationException
	 * 
	 * @param kind The kind of QueryModificationException
	 * @param value The (erroneous) value that caused the exception
	 */
	public QueryModificationException(Kind kind, Object value) {
		// Both fields are stored as given; either may be null, and nothing else changes them.
		this.kind = kind;
		this.value = value;
	}
	
	/**
	 * Obtains the kind of QueryModificationException
	 * 
	 * @return The kind of QueryModificationException
	 */
	public Kind kind() {
		return kind;
	}
	
	/**
	 * Obtains the value that caused the exception.
	 * 
	 * @return The (erroneous) value.
	 */
	public Object value() {
		return value;
	}
	
	@Override
	public String toString() {
		// Only the kind is shown; the offending value is reachable through value().
		return "Internal query modification error: " + kind;
	}
	
	/** Kinds of QueryModificationExceptions */
	public static enum Kind {
		JOIN_INVERSION,
		JOIN_SUBQUERY_FILTER_EXECUTION,
		MERGE_JOIN_IMPOSSIBLE,
		CUSTOM_MODIFICATION,
	}
}
