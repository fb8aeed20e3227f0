package SolriVia;

/**
 * Error categories.
 */
enum nnb {
	OAUTH
}
