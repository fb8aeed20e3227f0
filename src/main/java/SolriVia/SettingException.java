package SolriVia;

/**
 * A config setting of a task context that cannot be read or written.
 */
public class SettingException extends Exception {
    /**
     * TaskContext.resolveConfigValue throws this for every setting name no subclass handles.
     */
    public SettingException(String message) {
        super(message);
    }
}
