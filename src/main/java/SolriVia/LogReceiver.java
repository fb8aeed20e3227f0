package SolriVia;

/**
 * A log receiver: leveled text and two forms of keyed log events.
 */
interface LogReceiver {
	void log(int level, String text);

	void logEvent(String category, String key, String message, String messageId);

	/**
	 * The same event with messageId as bytes instead of text.
	 */
	void logEvent(String category, String key, String message, byte[] messageId);
}
