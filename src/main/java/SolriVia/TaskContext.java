package SolriVia;

import java.util.Vector;

/**
 * The context of one task: its request and transaction, its config entry and its events. The task
 * is completed once its result has been made.
 */
public abstract class TaskContext<B extends TaskRequest, O, P extends TaskResult> {
    protected boolean initialized = false;
    protected final Object requestInfo;
    protected final Object transaction;
    protected final int mode;
    /**
     * Set by complete and never cleared.
     */
    private boolean completed = false;

    protected TaskContext(Object requestInfo, Object transaction, int mode) {
        this.requestInfo = requestInfo;
        this.transaction = transaction;
        this.mode = mode;
    }

    protected abstract P createResult();

    protected abstract Vector getPendingKeys();

    protected abstract Vector getPendingValues();

    protected abstract Vector getPendingEntries();

    public boolean isCompleted() {
        return this.completed;
    }

    /** Completes the task and gives its result. */
    public P complete() {
        // Marked before the result is made, so the task counts as completed even if createResult
        // throws.
        this.completed = true;
        return this.createResult();
    }

    /** "name" reads a setting, "name=value" writes it and gives "". */
    public String config(String entry) throws SettingException {
        // ConfigItem parses the entry, and the answer comes from resolveConfigValue.
        return this.resolveConfigValue(new ConfigItem(entry));
    }

    protected String resolveConfigValue(ConfigItem option) throws SettingException {
        // Every name is unknown unless a subclass overrides this.
        throw new SettingException("Unknown config setting: " + option.getName());
    }

    /**
     * Does nothing here; notifyEvent does nothing either.
     */
    public void notifyFlags(int state, int preference, boolean[] async) {
    }

    public void notifyEvent(int anEntryType, String aSource, String aCategory, long aWhen, String aUsername, String aText, String anEventSpecificData) {
    }
}
