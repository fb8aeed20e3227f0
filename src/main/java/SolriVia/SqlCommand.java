package SolriVia;

/**
 * A SQL command handed to the provider to run.
 */
public class SqlCommand {
}
