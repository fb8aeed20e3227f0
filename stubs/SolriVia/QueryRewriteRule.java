package SolriVia;

// Stands in for the SQL engine's base of a rule that rewrites part of a statement.
public abstract class QueryRewriteRule {

	protected final EvaluationContext evaluator;

	protected QueryRewriteRule(EvaluationContext evaluator) {
		this.evaluator = evaluator;
	}

	protected abstract boolean isApplicable(EvaluationContext evaluator, SqlExpression element) throws Exception;

	protected abstract SqlNodeList<SqlNode> apply(EvaluationContext evaluator, SqlStatement statement, SqlExpression element) throws Exception;
}
