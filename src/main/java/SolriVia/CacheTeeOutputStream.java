/*
 * Copies every write and flush to an upstream stream and to a cache stream, so the cache fills
 * while data passes through. Either side can be dropped: close ends both, closeCache ends only the
 * cache, and a null side is skipped from then on. With logCacheErrors set, a failed cache write is
 * logged through the owner's logger and the call returns normally, so upstream output goes on.
 */
package SolriVia;

import java.io.IOException;
import java.io.OutputStream;

class CacheTeeOutputStream extends OutputStream
{
  private CacheOwner owner = null;
  /**
   * When false, a cache write exception reaches the caller after upstream has already received the
   * same data.
   */
  public boolean logCacheErrors = true;
  private OutputStream upstream = null;
  private CacheStream cacheStream = null;

  public CacheTeeOutputStream(OutputStream anUpstream, CacheStream aCacheStream, CacheOwner anOwner) throws IOException
  {
    upstream = anUpstream;
    cacheStream = aCacheStream;
    owner = anOwner;
  }

  @Override
  public void close() throws IOException
  {
    if (upstream != null) {
      upstream.close();
      upstream = null;
    }
    if (cacheStream != null) {
      cacheStream.close();
      cacheStream = null;
    }
  }

  /**
   * Afterwards writes and flushes go only upstream, and getCacheStream returns null.
   */
  public void closeCache() throws IOException {
    if (cacheStream != null) {
      cacheStream.close();
      cacheStream = null;
    }
  }

  public CacheStream getCacheStream()
  {
    return cacheStream;
  }

  @Override
  public void flush() throws IOException
  {
    if (upstream != null)
      upstream.flush();
    if (cacheStream != null)
      cacheStream.flush();
  }

  @Override
  public void write(byte[] B) throws IOException
  {
    if (upstream != null)
      upstream.write(B);
    if (cacheStream != null)
      if (!logCacheErrors) {
        cacheStream.write(B);
      } else
        try {
          cacheStream.write(B);
        }
        catch (Exception ex) {
          owner.logger.logError("Could not write to cache stream.", ex);
        }
  }

  @Override
  public void write(int b)
    throws IOException
  {
    if (upstream != null)
      upstream.write(b);
    if (cacheStream != null)
      if (!logCacheErrors) {
        cacheStream.write(b);
      } else
        try {
          cacheStream.write(b);
        }
        catch (Exception ex) {
          owner.logger.logError("Could not write to cache stream.", ex);
        }
  }
}
