package SolriVia;

// Stands in for the SQL engine's target of a comparison, which knows the operators it can run.
public interface CompareTarget {

	boolean supportsOp(String operator) throws Exception;
}
