package SolriVia;

/**
 * Error of the key file and blob stream parts, carrying a numeric code.
 */
class CodedException extends RuntimeException
{
	/**
	 * Kept apart from the message and read back by getCode.
	 */
	private final int code;

	CodedException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	int getCode()
	{
		return this.code;
	}
}
