/*
 * Block format variant that sets its block size to 128.
 */
package SolriVia;

class LargeBlockFormat extends BlockFormat
{
  public LargeBlockFormat()
  {
    blockSize = 128;
  }
}
