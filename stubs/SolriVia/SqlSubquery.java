package SolriVia;

// Stands in for the SQL engine's subquery expression node.
public class SqlSubquery extends SqlExpression {

	public SqlSubquery(SqlNode... children) {
		super(children);
	}
}
