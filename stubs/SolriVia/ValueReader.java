package SolriVia;

// Stands in for the SQL engine's reader of one column's values from a row source.
public interface ValueReader {

	boolean isReady();

	Object read(RowSource input, int index) throws Exception;

	String readString(RowSource input) throws Exception;

	ColumnInfo getColumn();
}
