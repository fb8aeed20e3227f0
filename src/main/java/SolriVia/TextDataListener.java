package SolriVia;

/**
 * A listener for text and data events.
 */
interface TextDataListener {
	/**
	 * Text arrives as one string; onData gets raw bytes with three strings and flags.
	 */
	void onText(String text);

	void onData(byte[] data, String first, String second, String third, boolean[] flags);
}
