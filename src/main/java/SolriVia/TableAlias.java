package SolriVia;

/**
 * The handler a response is read for; each handler passes itself.
 */
public interface TableAlias {
}
