package SolriVia;

/**
 * A logging sink for leveled text.
 */
interface qx {
	void a(int level, String text);
}
