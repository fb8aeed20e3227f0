package SolriVia;

// Stands in for the SQL engine's expression evaluator: evaluates an expression against the context's condition.
public final class ExpressionEvaluator {

	private ExpressionEvaluator() {
	}

	public static EvaluationResult evaluate(SqlExpression expression, EvaluationContext context) throws Exception {
		return new EvaluationResult(context.test(expression));
	}
}
