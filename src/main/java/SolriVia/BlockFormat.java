package SolriVia;

/**
 * Base of the block formats; subclasses set the block size.
 */
class BlockFormat
{
  /**
   * Set by the subclass; 0 until then.
   */
  protected int blockSize;
}
