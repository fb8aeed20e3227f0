package SolriVia;

/**
 * A term of a statement's WHERE clause, as the engine hands it to the provider.
 */
public interface QueryExpression {
}
