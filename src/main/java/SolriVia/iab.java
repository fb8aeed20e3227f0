package SolriVia;

/**
 * Logger of the key file parsers: errors with their code, messages, and whether a level is written.
 */
interface iab
{
	void a(int code, String message);

	boolean b(int level);

	void c(String message);
}
