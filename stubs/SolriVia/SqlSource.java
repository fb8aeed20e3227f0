package SolriVia;

// Stands in for the SQL engine's source (FROM item) node.
public class SqlSource extends SqlNode {

	public SqlSource(SqlNode... children) {
		super(children);
	}
}
