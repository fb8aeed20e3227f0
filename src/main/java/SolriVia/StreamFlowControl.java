package SolriVia;

/**
 * Flow-control window of a single stream. Data counted here is also counted
 * at the connection's window.
 */
class StreamFlowControl extends waa {

	private taa connectionWindow = null;
	private long streamId = 0;
	private boolean suspended = false;

	/**
	 * Creates a new StreamFlowControl
	 * @param parent provides the window of the connection
	 * @param streamId id of the stream this class does work for
	 */
	public StreamFlowControl(qaa parent, long streamId,
			long initialSize, long reductionThreshold, long minimalSize) {
		super(parent);
		this.connectionWindow = parent.G();
		this.streamId = streamId;
		this.suspended = false;
		this.f = initialSize;
		this.g = initialSize;
		this.h = reductionThreshold;
		this.b = minimalSize;
	}
	
	/** A suspended stream asks for no window update and gives a zero window size. */
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public void a(long value) {
		// The base window is charged first so e() sees the new count before the update request for
		// this stream is sent.
		super.a(value);
		if(e()) {
			a("On should update receive window");
			this.k.a(true, this.streamId);
		}
		// Received data also consumes the connection window.
		this.connectionWindow.a(value);
	}
	
	@Override
	public void d(long value) {
		super.d(value);
		this.connectionWindow.d(value);
	}
	
	@Override
	public long d() {
		// The stream can never send more than both the stream and the connection allow.
		return Math.min(super.d(), this.connectionWindow.d());
	}
	
	@Override
	public boolean e() {
		// A suspended stream never asks for a window update.
		return !this.suspended && super.e();
	}
	
	@Override
	public long a() {
		if(this.suspended) {
			return 0;
		}
		long oldLp = this.g;
		long windowSize = super.a();
		// When the stream window grew, the connection window is raised to one and a half times it,
		// e.g. 1000 gives 1500.
		if(this.g > oldLp) {
			this.connectionWindow.b((long)(1.5d * (double)this.g));
		}
		return windowSize;
	}
	
	@Override
	public String toString() {
		return "StreamID(" + this.streamId + "), " + super.toString();
	}
}
