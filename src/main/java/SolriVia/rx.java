package SolriVia;

/**
 * The other logging sink for leveled text.
 */
interface rx {
	void a(int level, String text);
}
