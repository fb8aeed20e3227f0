package SolriVia;

/**
 * A request object that receives the flags and log entries of its task context.
 */
public interface TaskListener {
    /**
     * Gets the same arguments as TaskContext.notifyFlags; onLogEntry gets those of notifyEvent.
     */
    void onFlags(int state, int preference, boolean[] async);

    void onLogEntry(int anEntryType, String aSource, String aCategory, long aWhen, String aUsername, String aText, String anEventSpecificData);
}
