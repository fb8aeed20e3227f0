package SolriVia;

/**
 * Sends window updates: the connection's packet sender implements it.
 */
interface k {
	/** Marks (pending true) or unmarks the stream whose receive window update is to be sent. */
	void a(boolean pending, long streamId);
}
