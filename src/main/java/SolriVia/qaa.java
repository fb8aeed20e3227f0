package SolriVia;

/**
 * The flow control of a connection: its connection window, the sender of window updates and the largest size
 * a receive window may grow to.
 */
class qaa {
	final k a;
	final long c;
	private final taa b;

	public qaa(k sender, long maxWindowSize, long windowSize, long threshold, long minimalSize) {
		this.a = sender;
		this.c = maxWindowSize;
		this.b = new taa(this, windowSize, threshold, minimalSize);
	}

	/** The connection window. */
	public taa G() {
		return b;
	}
}
