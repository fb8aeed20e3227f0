/*
 * Holds the attempt limit for one command, a status code that starts at 0, and the last exception,
 * all exchanged through setters and getters.
 */
package SolriVia;

class RetryState {

	private SqlCommand request;

	private int maxAttempts;

	private int status;

	private Exception error;

	public RetryState(SqlCommand request, int maxAttempts) {
		this.request = request;
		this.maxAttempts = maxAttempts;
		this.status = 0;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public int getStatus() {
		return this.status;
	}

	public Exception getError() {
		return this.error;
	}

	public int getMaxAttempts() {
		return this.maxAttempts;
	}

}
