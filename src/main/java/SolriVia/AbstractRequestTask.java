/*
 * Base for extension tasks tied to a TaskContext: setTask attaches the context, and the task
 * counts as running only while a context is attached and has not completed.
 */
package SolriVia;

abstract class AbstractRequestTask<B extends TaskRequest, O, P extends TaskResult>
extends ExtensionTask
{
  private TaskContext<B, O, P> context;

  public AbstractRequestTask(ExtensionContext oExtensionContext)
  {
    super(oExtensionContext);
  }

  public void setTask(TaskContext<B, O, P> context) {
    this.context = context;
  }

  @Override
  protected boolean isTaskRunning() {
    // Before setTask is called the context is null, so this returns false.
    return (this.context != null) && (!this.context.isCompleted());
  }

  public void logEntry(int anEntryType, java.lang.String aSource, java.lang.String aCategory, long aWhen, java.lang.String aUsername, java.lang.String aText, java.lang.String anEventSpecificData)
  {
  }
}
