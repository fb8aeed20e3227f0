package SolriVia;

// Stands in for the SQL engine's expression node.
public class SqlExpression extends SqlNode {

	public SqlExpression(SqlNode... children) {
		super(children);
	}
}
