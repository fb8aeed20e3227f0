package SolriVia;

/**
 * Raised when a hash algorithm is not known.
 */
class pma extends Exception
{
	pma(Exception cause)
	{
		super(cause);
	}
}
