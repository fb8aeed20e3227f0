package SolriVia;

/**
 * Base of the configurations; init sets all three values.
 */
class ConfigBase
{
  protected int size;
  protected int level;
  protected boolean flag;

  /**
   * Values are stored without checks.
   */
  protected void init(int size, int level, boolean flag)
  {
    this.size = size;
    this.level = level;
    this.flag = flag;
  }
}
