package SolriVia;

/**
 * A column definition with its ordinal (position) in the row.
 */
public class ColumnInfo {

	private final int ordinal;

	public ColumnInfo(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * A copy of column that sits at another ordinal.
	 */
	public ColumnInfo(int ordinal, ColumnInfo column) {
		this(ordinal);
	}

	public int getOrdinal() {
		return ordinal;
	}
}
