package SolriVia;

/**
 * Thrown when an XML element cannot be built.
 */
public class ElementException extends RuntimeException
{
  public ElementException(String message)
  {
    // Unchecked, so builders throw it without declaring it.
    super(message);
  }
}
