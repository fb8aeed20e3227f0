package SolriVia;

/**
 * Error of the key file and blob stream parts, carrying a numeric code.
 */
class ima extends RuntimeException
{
	private final int code;

	ima(int code, String message)
	{
		super(message);
		this.code = code;
	}

	int getCode()
	{
		return this.code;
	}
}
