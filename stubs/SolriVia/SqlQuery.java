package SolriVia;

// Stands in for the SQL engine's query (SELECT) node.
public class SqlQuery extends SqlStatement {

	public SqlQuery(SqlNode... children) {
		super(children);
	}
}
