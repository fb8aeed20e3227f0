package SolriVia;

// Stands in for the SQL engine's derived source (a query in FROM) node.
public class SqlDerivedSource extends SqlSource {

	public SqlDerivedSource(SqlNode... children) {
		super(children);
	}
}
