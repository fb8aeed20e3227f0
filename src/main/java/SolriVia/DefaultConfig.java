/*
 * Configuration subclass whose constructor fixes init arguments 32, 4, false and level 3.
 */
package SolriVia;

class DefaultConfig extends ConfigBase
{
  public DefaultConfig()
  {
    init(32, 4, false);
    level = 3;
  }
}
