package SolriVia;

/**
 * The SmimeLogger forwards S/MIME log messages to the configured sink.
 * 
 */
class SmimeLogger implements fva {

	private qx logger = null;
	private rx altLogger = null;
	
	/**
	 * Creates a new SmimeLogger
	 * @param l The logging sink
	 */
	public SmimeLogger(qx l) {
		this.logger = l;
		this.altLogger = null;
	}
	
	/**
	 * Creates a new SmimeLogger
	 * @param l The logging sink
	 */
	public SmimeLogger(rx l) {
		this.logger = null;
		this.altLogger = l;
	}
	
	/**
	 * Prefixes messages with "SMIME: " and forwards them to whichever sink the constructor set.
	 */
	@Override
	public void a(int level, String text) {
		if(this.logger != null) {
			this.logger.a(level, "SMIME: " + text);	
		}
		if(this.altLogger != null) {
			this.altLogger.a(level, "SMIME: " + text);
			
		}
	}

	/**
	 * The other log events are dropped.
	 */
	@Override
	public void a(String category, String key, String message,
			String messageId) {
	}

	@Override
	public void a(String category, String key, String message,
			byte[] messageId) {
	}
	
	
	
}
