package SolriVia;

/**
 * A store for OAuth tokens.
 */
interface TokenStore {
}
