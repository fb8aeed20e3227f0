package SolriVia;

/**
 * A SQL command handed to the provider to run: an UPDATE with its SET clause.
 */
public class SqlCommand extends ParsedStatement {
  private final SetClause setClause;

  /**
   * query, operationType and text go to ParsedStatement; only the SET clause is kept here.
   */
  public SqlCommand(QueryStatement query, OperationType operationType, String text, SetClause setClause) {
    super(query, operationType, text);
    this.setClause = setClause;
  }

  public SetClause getSetClause() {
    return setClause;
  }
}
