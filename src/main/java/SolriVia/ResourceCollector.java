/*
 * Query rewrite rule that collects subexpressions which evaluate to true under the given context,
 * along with column references met while walking. isApplicable and apply each run a fresh
 * CollectingVisitor over the element. apply returns the column references first and then the
 * matched expressions. A root that is itself true stops the walk at once, so nothing is collected
 * and the rule does not apply.
 */
package SolriVia;

public class ResourceCollector extends QueryRewriteRule {

	public ResourceCollector(EvaluationContext evaluator) {
		super(evaluator);
	}

	@Override
	protected boolean isApplicable(EvaluationContext evaluator, SqlExpression element) throws Exception {
		ResourceCollector.CollectingVisitor collector = this.new CollectingVisitor(evaluator);
		collector.collectFrom(element);
		// Applies only when at least one matched expression lies below the root; column references
		// alone do not count.
		return !collector.getResults().isEmpty();
	}

	@Override
	protected SqlNodeList<SqlNode> apply(EvaluationContext evaluator, SqlStatement statement, SqlExpression element) throws Exception {
		ResourceCollector.CollectingVisitor collector = this.new CollectingVisitor(evaluator);
		collector.collectFrom(element);
		SqlNodeList<SqlNode> results = collector.getResults();
		SqlNodeList<SqlNode> other = collector.getOtherResults();
		SqlNodeList<SqlNode> objects = new SqlNodeList<SqlNode>();
		if (!other.isEmpty()) {
			objects.addAll(other);
		}
		objects.addAll(results);
		return objects;
	}

	/**
	 * The visit count counts every visit and is never decremented, so a count above one means a node
	 * below the root.
	 */
	class CollectingVisitor extends SqlTreeWalker {

		private final SqlNodeList<SqlNode> matches;

		private final SqlNodeList<SqlNode> otherResults;

		private final EvaluationContext context;

		private int visitCount;

		public CollectingVisitor(EvaluationContext context) {
			this.matches = new SqlNodeList<SqlNode>();
			this.otherResults = new SqlNodeList<SqlNode>();
			this.context = context;
		}

		public void collectFrom(SqlExpression element) throws Exception {
			this.visitCount = 0;
			visit(element);
		}

		public SqlNodeList<SqlNode> getResults() {
			return this.matches;
		}

		public SqlNodeList<SqlNode> getOtherResults() {
			return this.otherResults;
		}

		@Override
		protected boolean shouldVisitQuery(SqlQuery query) throws Exception {
			return true;
		}

		@Override
		protected SqlSource visitSource(SqlSource element) throws Exception {
			if (element instanceof SqlDerivedSource) {
				// Derived sources are returned unvisited, so nothing inside them is collected.
				return element;
			}

			return super.visitSource(element);
		}

		@Override
		protected SqlNode visit(SqlNode node) throws Exception {
			this.visitCount++;

			// Subqueries are returned without being walked into.
			if (node instanceof SqlSubquery) {
				return node;
			}

			if (node instanceof SqlExpression) {
				EvaluationResult result = ExpressionEvaluator.evaluate((SqlExpression)node, this.context);
				boolean isMatch = result != null && result.isTrue();
				// A matching expression is not walked further, so true expressions nested inside
				// it are never collected separately.
				if (isMatch) {
					// the root expression itself is not collected
					if (this.visitCount > 1) {
						this.matches.add(node);
					}
					return node;
				}
			} else if (node instanceof SqlColumnRef) {
				otherResults.add(node);
				return node;
			}

			// Non-matching expressions and all other nodes fall through to the default walk, which
			// reaches their children.
			return super.visit(node);
		}
	}

}
