package SolriVia;

// Stands in for the SQL engine's dialect base class that answers for custom compare operators.
public abstract class SqlDialectBase {

	public abstract String findCustomCompareOp(CompareContext compareContext) throws Exception;
}
