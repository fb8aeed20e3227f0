package SolriVia;

/**
 * A log receiver: leveled text and two forms of keyed log events.
 */
interface fva {
	void a(int level, String text);

	void a(String category, String key, String message, String messageId);

	void a(String category, String key, String message, byte[] messageId);
}
