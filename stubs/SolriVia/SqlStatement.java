package SolriVia;

// Stands in for the SQL engine's statement node.
public class SqlStatement extends SqlNode {

	public SqlStatement(SqlNode... children) {
		super(children);
	}
}
