package SolriVia;

/**
 * Sends window updates: the connection's packet sender implements it.
 */
interface WindowUpdateSender {
	/** Marks (pending true) or unmarks the stream whose receive window update is to be sent. */
	void setUpdatePending(boolean pending, long streamId);
}
