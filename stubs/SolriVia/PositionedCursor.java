package SolriVia;

// Stands in for the SQL engine's cursor that can be positioned on a row.
public interface PositionedCursor {

	boolean moveToPosition(int position) throws Exception;

	int getPosition() throws Exception;

	void setPosition(int position) throws Exception;

	int getCount() throws Exception;

	boolean isAfterLast() throws Exception;

	boolean isBeforeFirst() throws Exception;
}
