package SolriVia;

/**
 * A handler the engine calls to run one operation on a provider table (ContactsPageLoader runs
 * SELECT). Results go to the result writer of the execution arguments.
 */
public interface OperationHandler {
  void execute(ConnectionContext connection, ParsedStatement operation, ExecutionArgs args) throws SchemaException;
}
