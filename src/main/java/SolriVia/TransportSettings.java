package SolriVia;

/**
 * The connection settings a CredentialsProvider reaches its source with.
 */
public interface TransportSettings extends ConnectionContext {
}
