package SolriVia;

// Stands in for the SQL engine's result of evaluating an expression.
public class EvaluationResult {

	private final boolean value;

	public EvaluationResult(boolean value) {
		this.value = value;
	}

	public boolean isTrue() {
		return value;
	}
}
