package SolriVia;

import java.util.List;

/**
 * Walks a SQL tree depth first, putting in place of each child the node its visit returns. Sources
 * go through visitSource, and a query is walked only when shouldVisitQuery allows it.
 */
public abstract class SqlTreeWalker {

	protected abstract boolean shouldVisitQuery(SqlQuery query) throws Exception;

	protected SqlSource visitSource(SqlSource source) throws Exception {
		return (SqlSource) visit(source);
	}

	protected SqlNode visit(SqlNode node) throws Exception {
		// A refused query is returned as is, and its whole subtree stays unvisited.
		if (node instanceof SqlQuery && !shouldVisitQuery((SqlQuery) node)) {
			return node;
		}
		List<SqlNode> children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			SqlNode child = children.get(i);
			// Each child is replaced by what its visit returns. visitSource casts that result, so
			// a source must be replaced by a source.
			children.set(i, child instanceof SqlSource ? visitSource((SqlSource) child) : visit(child));
		}
		return node;
	}
}
