package SolriVia;

import java.util.logging.Logger;

/**
 * One QUIC flow-control window (RFC 9000 section 4): the send window the peer grants and the receive window
 * this side grants, with its update test and auto-tuned size. StreamFlowControl is a stream's, ConnectionWindow
 * the connection's.
 */
class FlowControlWindow {
	private static final Logger LOG = Logger.getLogger(FlowControlWindow.class.getName());

	/** Minimal size: if less than this is left of the receive window at an update, the window size grows. */
	protected long minimalSize;
	/** Send limit: how many bytes the peer allows to be sent. */
	protected long sendLimit;
	/** Receive window size, auto-tuned up to the parent's limit. */
	protected long windowSize;
	/** An update is asked once more than this many bytes of the receive window are consumed. */
	protected long threshold;
	/** Sender of window updates. */
	protected WindowUpdateSender sender;

	/** The limit of the receive window size. */
	protected final long maxWindowSize;
	private long sent;
	private long received;
	/** Bytes received at the last update: the receive window ends windowSize bytes further. */
	private long updatedAt;

	public FlowControlWindow(ConnectionFlowControl parent) {
		// Shares the parent's sender and size limit.
		this.sender = parent.sender;
		this.maxWindowSize = parent.maxWindowSize;
	}

	/** Counts received bytes against the receive window. */
	public void addReceived(long value) {
		received += value;
	}

	/** Counts sent bytes against the send window. */
	public void addSent(long value) {
		sent += value;
	}

	/** The send window: bytes that may still be sent. */
	public long getSendWindow() {
		return sendLimit - sent;
	}

	/** Whether an update is due: the consumed part of the receive window passed the threshold. */
	public boolean shouldUpdate() {
		// Strictly greater: a consumed part equal to the threshold asks no update yet.
		return received - updatedAt > threshold;
	}

	/**
	 * Makes the update: the window size doubles (up to the limit) when less than minimalSize was left of the
	 * window, and the window starts again at the bytes received. Returns the window size.
	 */
	public long update() {
		// Left of the window: with windowSize 64K, the last update at 0, 60K received and
		// minimalSize 8K, only 4K are left, so the size doubles to 128K, capped at maxWindowSize.
		// Doubling a zero size stays zero, so windowSize must be set first.
		if (updatedAt + windowSize - received < minimalSize && windowSize < maxWindowSize) {
			windowSize = Math.min(2 * windowSize, maxWindowSize);
			log("Receive window size grown to " + windowSize);
		}
		// The next shouldUpdate counts from here.
		updatedAt = received;
		return windowSize;
	}

	protected void log(String message) {
		LOG.fine(message);
	}

	@Override
	public String toString() {
		return "Window(" + windowSize + "), Received(" + received + "), Sent(" + sent + "), SendLimit(" + sendLimit + ")";
	}
}
