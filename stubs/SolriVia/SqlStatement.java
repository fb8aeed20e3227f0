package SolriVia;

// Stands in for the SQL engine's statement node. A statement read from text keeps the text, which
// the engine stand-in (ProviderEngine) runs.
public class SqlStatement extends SqlNode {
	private String text;

	public SqlStatement(SqlNode... children) {
		super(children);
	}

	/** The statement of the text: a SELECT, or a table name that stands for all the table's rows. */
	public static SqlStatement parse(String text) {
		SqlStatement statement = new SqlStatement();
		statement.text = text;
		return statement;
	}

	/** The statement as the engine runs it; the stand-in runs the text as it was read. */
	public SqlStatement compile() {
		return this;
	}

	public String getText() {
		return text;
	}
}
