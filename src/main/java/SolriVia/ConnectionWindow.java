package SolriVia;

/**
 * The flow-control window of a whole connection; the windows of its streams charge it too.
 */
class ConnectionWindow extends FlowControlWindow {

	public ConnectionWindow(ConnectionFlowControl parent, long initialSize, long threshold, long minimalSize) {
		super(parent);
		// The send limit and the receive window start at the same size.
		this.sendLimit = initialSize;
		this.windowSize = initialSize;
		this.threshold = threshold;
		this.minimalSize = minimalSize;
	}

	/** Raises the receive window size to at least the given size, within the limit. */
	public void raiseWindowSize(long size) {
		// The window never shrinks here. For example, with maxWindowSize 1000, asking for 5000
		// gives 1000.
		if (size > windowSize) {
			windowSize = Math.min(size, maxWindowSize);
			log("Connection receive window size raised to " + windowSize);
		}
	}
}
