package SolriVia;

/**
 * The flow control of a connection: its connection window, the sender of window updates and the largest size
 * a receive window may grow to.
 */
class ConnectionFlowControl {
	final WindowUpdateSender sender;
	final long maxWindowSize;
	private final ConnectionWindow connectionWindow;

	public ConnectionFlowControl(WindowUpdateSender sender, long maxWindowSize, long windowSize, long threshold, long minimalSize) {
		this.sender = sender;
		this.maxWindowSize = maxWindowSize;
		// The window gets this object as its parent, so the fields above are set first.
		this.connectionWindow = new ConnectionWindow(this, windowSize, threshold, minimalSize);
	}

	public ConnectionWindow getConnectionWindow() {
		return connectionWindow;
	}
}
