package SolriVia;

/**
 * A logging sink for leveled text.
 */
interface LogSink {
	/**
	 * Same shape as LogReceiver.log, for receivers of text only.
	 */
	void log(int level, String text);
}
