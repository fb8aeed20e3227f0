package SolriVia;

/**
 * Base for tasks bound to a TaskContext. The task counts as running until its context is
 * completed.
 */
abstract class AbstractRequestTask<B extends TaskRequest, O, P extends TaskResult>
extends ExtensionTask
{
  private TaskContext<B, O, P> task;

  public AbstractRequestTask(ExtensionContext oExtensionContext)
  {
    super(oExtensionContext);
  }

  public void setTask(TaskContext<B, O, P> task) {
    this.task = task;
  }

  @Override
  protected boolean isTaskRunning() {
    // No context set means the task is treated as not running.
    return (this.task != null) && (!this.task.isCompleted());
  }

  /**
   * Log entries are discarded.
   */
  public void logEntry(int anEntryType, java.lang.String aSource, java.lang.String aCategory, long aWhen, java.lang.String aUsername, java.lang.String aText, java.lang.String anEventSpecificData)
  {
  }
}
