package SolriVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a SQL tree with its child nodes in order.
 */
public class SqlNode {

	private final List<SqlNode> children;

	public SqlNode(SqlNode... children) {
		// A resizable copy, detached from the varargs array the caller passed.
		this.children = new ArrayList<SqlNode>(Arrays.asList(children));
	}

	public List<SqlNode> getChildren() {
		return children;
	}
}
