package SolriVia;

// Stands in for the SQL engine's evaluation context: the condition an expression is evaluated against.
public interface EvaluationContext {

	boolean test(SqlExpression expression) throws Exception;
}
