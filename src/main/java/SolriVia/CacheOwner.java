package SolriVia;

/**
 * The owner of a cache stream; its logger receives cache errors.
 */
class CacheOwner
{
  /**
   * Public and assignable: errors go to whichever logger is set at the time.
   */
  public Logger logger;

  public CacheOwner(Logger aLogger)
  {
    logger = aLogger;
  }

  interface Logger
  {
    void logError(String message, Exception ex);
  }
}
