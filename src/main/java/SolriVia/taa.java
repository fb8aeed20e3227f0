package SolriVia;

/**
 * The flow-control window of a whole connection; the windows of its streams charge it too.
 */
class taa extends waa {

	public taa(qaa parent, long initialSize, long threshold, long minimalSize) {
		super(parent);
		this.f = initialSize;
		this.g = initialSize;
		this.h = threshold;
		this.b = minimalSize;
	}

	/** Raises the receive window size to at least the given size, within the limit. */
	public void b(long size) {
		if (size > g) {
			g = Math.min(size, c);
			a("Connection receive window size raised to " + g);
		}
	}
}
