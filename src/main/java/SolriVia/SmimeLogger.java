package SolriVia;

/**
 * The SmimeLogger forwards S/MIME log messages to the configured sink.
 * 
 */
class SmimeLogger implements LogReceiver {

	private LogSink logger = null;
	private SecondaryLogSink altLogger = null;
	
	/**
	 * Creates a new SmimeLogger
	 * @param l The logging sink
	 */
	public SmimeLogger(LogSink l) {
		this.logger = l;
		this.altLogger = null;
	}
	
	/**
	 * Creates a new SmimeLogger
	 * @param l The logging sink
	 */
	public SmimeLogger(SecondaryLogSink l) {
		this.logger = null;
		this.altLogger = l;
	}
	
	/**
	 * Prefixes messages with "SMIME: " and forwards them to whichever sink the constructor set.
	 */
	@Override
	public void log(int level, String text) {
		if(this.logger != null) {
			this.logger.log(level, "SMIME: " + text);	
		}
		if(this.altLogger != null) {
			this.altLogger.log(level, "SMIME: " + text);
			
		}
	}

	/**
	 * The other log events are dropped.
	 */
	@Override
	public void logEvent(String category, String key, String message,
			String messageId) {
	}

	@Override
	public void logEvent(String category, String key, String message,
			byte[] messageId) {
	}
	
	
	
}
