package SolriVia;

// Stands in for the SQL engine's cursor base class: holds the row source and the field size limit.
public abstract class CursorBase {

	protected final RowSource source;

	protected final int maxFieldSize;

	protected CursorBase(RowSource source, int maxFieldSize) {
		this.source = source;
		this.maxFieldSize = maxFieldSize;
	}

	public boolean isWrapped() {
		return false;
	}
}
