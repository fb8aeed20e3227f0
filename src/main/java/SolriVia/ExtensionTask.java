package SolriVia;

/**
 * A task of an extension, bound to its extension context.
 */
public abstract class ExtensionTask {
    protected final ExtensionContext extensionContext;

    protected ExtensionTask(ExtensionContext extensionContext) {
        // Set once at construction and fixed for the task's life.
        this.extensionContext = extensionContext;
    }

    protected abstract boolean isTaskRunning();
}
