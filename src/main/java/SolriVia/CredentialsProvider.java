package SolriVia;

/**
 * A source of Google credentials. writeConfig reaches the source through the transport settings
 * and writes what it gets to the config as "name=value" settings.
 */
public abstract class CredentialsProvider {
  /** Where the credentials come from. */
  public enum CredentialKind {
    METADATA_SERVER
  }

  protected final TransportSettings transportSettings;
  protected final String scope;
  protected final CredentialKind kind;
  /**
   * Each provider owns its own config, which writeConfig fills.
   */
  protected final CredentialsConfig config = new CredentialsConfig();

  protected CredentialsProvider(TransportSettings transportSettings, String scope, CredentialKind kind) {
    this.transportSettings = transportSettings;
    this.scope = scope;
    this.kind = kind;
  }

  /**
   * Implementations add their settings to config; any failure propagates to the caller.
   */
  protected abstract void writeConfig() throws Exception;
}
