package SolriVia;

/**
 * A handler the engine calls to run one operation on a provider table (ContactsPageLoader runs
 * SELECT, ContactBatchUpdater UPDATE, ContactBatchDeleter DELETE), with the statement of the kind
 * it takes. Results go to the result writer of the execution arguments.
 */
public interface OperationHandler<T extends ParsedStatement> {
  /**
   * Failures are thrown as SchemaException, which carries the provider's error code.
   */
  void execute(ConnectionContext connection, T operation, ExecutionArgs args) throws SchemaException;
}
