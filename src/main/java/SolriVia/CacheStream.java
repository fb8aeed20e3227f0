package SolriVia;

import java.io.OutputStream;

/**
 * A stream that receives a copy of the written bytes for a cache.
 */
abstract class CacheStream extends OutputStream
{
}
