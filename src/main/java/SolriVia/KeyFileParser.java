package SolriVia;

/**
 * Base of the key file parsers.
 */
abstract class KeyFileParser
{
}
