package SolriVia;

import java.util.logging.Logger;

/**
 * One QUIC flow-control window (RFC 9000 section 4): the send window the peer grants and the receive window
 * this side grants, with its update test and auto-tuned size. StreamFlowControl is a stream's, taa the
 * connection's.
 */
class waa {
	private static final Logger LOG = Logger.getLogger(waa.class.getName());

	/** Minimal size: if less than this is left of the receive window at an update, the window size grows. */
	protected long b;
	/** Send limit: how many bytes the peer allows to be sent. */
	protected long f;
	/** Receive window size, auto-tuned up to the parent's limit. */
	protected long g;
	/** An update is asked once more than this many bytes of the receive window are consumed. */
	protected long h;
	/** Sender of window updates. */
	protected k k;

	/** The limit of the receive window size. */
	protected final long c;
	private long sent;
	private long received;
	/** Bytes received at the last update: the receive window ends g bytes further. */
	private long updatedAt;

	public waa(qaa parent) {
		this.k = parent.a;
		this.c = parent.c;
	}

	/** Counts received bytes against the receive window. */
	public void a(long value) {
		received += value;
	}

	/** Counts sent bytes against the send window. */
	public void d(long value) {
		sent += value;
	}

	/** The send window: bytes that may still be sent. */
	public long d() {
		return f - sent;
	}

	/** Whether an update is due: the consumed part of the receive window passed the threshold h. */
	public boolean e() {
		return received - updatedAt > h;
	}

	/**
	 * Makes the update: the window size doubles (up to the limit) when less than b was left of the window,
	 * and the window starts again at the bytes received. Returns the window size.
	 */
	public long a() {
		if (updatedAt + g - received < b && g < c) {
			g = Math.min(2 * g, c);
			a("Receive window size grown to " + g);
		}
		updatedAt = received;
		return g;
	}

	protected void a(String message) {
		LOG.fine(message);
	}

	@Override
	public String toString() {
		return "Window(" + g + "), Received(" + received + "), Sent(" + sent + "), SendLimit(" + f + ")";
	}
}
