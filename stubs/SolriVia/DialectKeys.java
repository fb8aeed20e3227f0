package SolriVia;

// Stands in for the SQL engine's names of its dialect settings.
public final class DialectKeys {

	public static final String SQLDialectCustomCompareOp = "SQLDialectCustomCompareOp";

	private DialectKeys() {
	}
}
