package SolriVia;

/**
 * A listener for text and data events.
 */
interface pwa {
	void b_(String text);

	void a(byte[] data, String first, String second, String third, boolean[] flags);
}
