package SolriVia;

/**
 * Flow-control window of a single stream. Data counted here is also counted
 * at the connection's window.
 */
class StreamFlowControl extends FlowControlWindow {

	private ConnectionWindow connectionWindow = null;
	private long streamId = 0;
	private boolean suspended = false;

	/**
	 * Creates a new StreamFlowControl
	 * @param parent provides the window of the connection
	 * @param streamId id of the stream this class does work for
	 */
	public StreamFlowControl(ConnectionFlowControl parent, long streamId,
			long initialSize, long reductionThreshold, long minimalSize) {
		super(parent);
		this.connectionWindow = parent.getConnectionWindow();
		this.streamId = streamId;
		this.suspended = false;
		this.sendLimit = initialSize;
		this.windowSize = initialSize;
		this.threshold = reductionThreshold;
		this.minimalSize = minimalSize;
	}
	
	/** A suspended stream asks for no window update and gives a zero window size. */
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public void addReceived(long value) {
		// The base window is charged first so shouldUpdate() sees the new count before the update request for
		// this stream is sent.
		super.addReceived(value);
		if(shouldUpdate()) {
			log("On should update receive window");
			this.sender.setUpdatePending(true, this.streamId);
		}
		// Received data also consumes the connection window.
		this.connectionWindow.addReceived(value);
	}
	
	@Override
	public void addSent(long value) {
		super.addSent(value);
		this.connectionWindow.addSent(value);
	}
	
	@Override
	public long getSendWindow() {
		// The stream can never send more than both the stream and the connection allow.
		return Math.min(super.getSendWindow(), this.connectionWindow.getSendWindow());
	}
	
	@Override
	public boolean shouldUpdate() {
		// A suspended stream never asks for a window update.
		return !this.suspended && super.shouldUpdate();
	}
	
	@Override
	public long update() {
		if(this.suspended) {
			return 0;
		}
		long oldWindowSize = this.windowSize;
		long windowSize = super.update();
		// When the stream window grew, the connection window is raised to one and a half times it,
		// e.g. 1000 gives 1500.
		if(this.windowSize > oldWindowSize) {
			this.connectionWindow.raiseWindowSize((long)(1.5d * this.windowSize));
		}
		return windowSize;
	}
	
	@Override
	public String toString() {
		return "StreamID(" + this.streamId + "), " + super.toString();
	}
}
