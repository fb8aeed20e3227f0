package SolriVia;

// Stands in for the SQL engine's source of row values, read by column and row.
public interface RowSource {

	Object getValue(int column, int row) throws Exception;
}
