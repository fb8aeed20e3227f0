package SolriVia;

/**
 * What the engine hands an OperationHandler besides connection and statement: the result writer.
 */
public class ExecutionArgs {
  private final ResultWriter context;

  /**
   * Stores the writer as given; no null check.
   */
  public ExecutionArgs(ResultWriter context) {
    this.context = context;
  }

  public ResultWriter getContext() {
    return context;
  }
}
