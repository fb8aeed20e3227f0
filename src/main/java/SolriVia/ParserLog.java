package SolriVia;

/**
 * Logger of the key file parsers: errors with their code, messages, and whether a level is written.
 */
interface ParserLog
{
	void error(int code, String message);

	boolean isEnabled(int level);

	void message(String message);
}
