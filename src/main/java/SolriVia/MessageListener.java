/*
 * Eight report callbacks: error and warning with an int code, flags as a boolean array, message
 * steps, raw data at an offset, text, bytes, and a state code with counters.
 */
package SolriVia;

/**
 * Receives the events of a business message.
 */
public interface MessageListener {
    void reportError(int code, String message);

    void reportWarning(int code, String message);

    void reportFlags(String name, boolean[] flags);

    void reportMessage(String type, String step, String action, String duration, String file, boolean sequential);

    void reportData(int tag, long offset, int length, byte[] data);

    void reportText(String text);

    void reportBytes(byte[] value, String offset, String length, String tag, boolean[] data);

    void reportCode(int state, String counters);
}
