/*
 * Holds the options of a message and leaves event reporting to subclasses. config parses an entry
 * with ConfigItem and passes it to getOrSetProperty, which a subclass can override to handle more
 * settings. The user name, password and status line are only stored and handed back; the status
 * line can be set only through the protected field.
 */
package SolriVia;

/**
 * Base of the message option holders: the config entry, the timeout, user and password, and the
 * event methods a subclass forwards.
 */
public abstract class BaseMessageAttributes {
    protected Object sessionInfo = null;
    protected String httpStatusLine = null;
    private final Object config;
    private final Object object;
    private int timeout = 0;
    private String userName = null;
    private String password = null;

    public BaseMessageAttributes(Object config, Object object) {
        this.config = config;
        this.object = object;
    }

    /** "name" reads an option, "name=value" writes it and gives "". */
    public String config(String entry) throws DecodeException {
        return this.getOrSetProperty(new ConfigItem(entry));
    }

    /**
     * Only Timeout is handled here, matched case-insensitively; a read returns the stored seconds
     * as text, a write stores the parsed number and returns an empty string, and any other name
     * throws DecodeException. Example: "timeout=30" stores 30 and returns "", then "Timeout"
     * returns "30".
     */
    protected String getOrSetProperty(ConfigItem item) throws DecodeException {
        if (item.isNamed("Timeout")) {
            if (item.isGet()) {
                return this.timeout + "";
            }
            // A value that is not a whole number makes Integer.parseInt throw
            // NumberFormatException, which reaches the caller unwrapped rather than as a
            // DecodeException.
            this.setTimeout(Integer.parseInt(item.getValue()));
            return "";
        }
        throw new DecodeException("Unknown config setting: " + item.getName());
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    /**
     * Null unless a subclass has set the protected field.
     */
    public String getHttpStatusLine() {
        return this.httpStatusLine;
    }

    public String getUserNameValue() {
        return this.userName;
    }

    public void setUserNameValue(String value) {
        this.userName = value;
    }

    public String getPasswordValue() {
        return this.password;
    }

    public void setPasswordValue(String value) {
        this.password = value;
    }

    public abstract void reset() throws DecodeException;

    public abstract void reportError(int code, String message);

    public abstract void reportWarning(int code, String message);

    public abstract void reportFlags(String name, boolean[] flags);

    public abstract void reportMessage(String type, String step, String action, String duration, String file, boolean sequential);

    public abstract void reportData(int tag, long offset, int length, byte[] data);

    public abstract void reportText(String text);

    public abstract void reportBytes(byte[] value, String offset, String length, String tag, boolean[] data);

    public abstract void reportCode(int state, String counters);
}
