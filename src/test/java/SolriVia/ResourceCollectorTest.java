/*
 * Tests ResourceCollector, which walks an SqlExpression tree, including subqueries and derived
 * query sources, and checks each expression with an EvaluationContext predicate, both when
 * collecting results and when deciding whether the rule applies.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ResourceCollectorTest {

	@Test
	void collectsColumnReferencesThenMatchesBelowTheRoot() throws Exception {
		SqlExpression nested = new SqlExpression();
		SqlExpression match = new SqlExpression(nested, new SqlColumnRef());
		SqlExpression inSubquery = new SqlExpression();
		SqlExpression inDerived = new SqlExpression();
		SqlColumnRef column = new SqlColumnRef();
		SqlColumnRef sourceColumn = new SqlColumnRef();
		SqlQuery query = new SqlQuery(new SqlSource(sourceColumn), new SqlDerivedSource(new SqlQuery(inDerived)));
		SqlExpression root = new SqlExpression(new SqlExpression(column, match), new SqlSubquery(new SqlQuery(inSubquery)), query);
		Set<SqlExpression> matching = Set.of(nested, match, inSubquery, inDerived);
		EvaluationContext context = matching::contains;

		ResourceCollector rule = new ResourceCollector(context);
		// Column and sourceColumn come first in walk order, then match. Match is the only one of
		// the four matching expressions returned: nested lies inside it, inSubquery and inDerived
		// sit in query bodies, and the column ref inside match is not listed.
		assertEquals(List.of(column, sourceColumn, match), rule.apply(context, null, root));
		assertTrue(rule.isApplicable(context, root));
	}

	@Test
	void notApplicableWhenOnlyTheRootOrNothingMatches() throws Exception {
		SqlExpression root = new SqlExpression(new SqlExpression(new SqlColumnRef()));
		// Matching only the root, or nothing at all, makes the rule inapplicable; the first test's
		// root qualified because expressions below it matched.
		assertFalse(new ResourceCollector(e -> e == root).isApplicable(e -> e == root, root));
		assertFalse(new ResourceCollector(e -> false).isApplicable(e -> false, root));
	}
}
