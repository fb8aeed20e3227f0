package SolriVia;

// Stands in for the SQL engine's dialect interface that BaseDialect implements.
public interface Dialect {

	Object getValue(Column column, Row row) throws Exception;

	Expression getExpression(Column column) throws Exception;

	Statement getStatement(Column column) throws Exception;

	boolean isSupported() throws Exception;
}
