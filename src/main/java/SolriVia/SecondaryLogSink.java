package SolriVia;

/**
 * The other logging sink for leveled text.
 */
interface SecondaryLogSink {
	void log(int level, String text);
}
