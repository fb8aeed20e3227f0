/*
 * Supplies storage credentials from the instance metadata server. writeConfig runs a TokenFetcher,
 * which reads the project id, picks a service account and fetches its access token. It then writes
 * OAuthAuthorization and GoogleProjectId settings into config. fetchAccessToken must finish before
 * the getters are read, since they only return the stored fields.
 */
package SolriVia;

class ComputeEngineCredentials
  extends CredentialsProvider
{
  public ComputeEngineCredentials(TransportSettings transport, java.lang.String scope)
    throws Exception
  {
    super(transport, scope, CredentialsProvider.CredentialKind.METADATA_SERVER);
  }

  @Override
  protected void writeConfig() throws Exception {
    config.setProviderName("GOOGLE_STORAGE");
    TokenFetcher fetcher = new TokenFetcher(transportSettings);
    fetcher.fetchAccessToken();
    // The header value is the token type, a space, then the token; e.g. type T and token X give "T
    // X".
    config.addSetting("OAuthAuthorization=" + fetcher.getAuthorizationHeader());
    config.addSetting("GoogleProjectId=" + fetcher.getProjectId());
  }

  class TokenFetcher
  {
    private final TransportSettings transport;
    private java.lang.String tokenType;
    private int expiresIn;
    private java.lang.String accessToken;
    private java.lang.String projectId;
    private java.lang.String serviceAccount;

    public TokenFetcher(TransportSettings transport)
    {
      this.transport = transport;
    }

    public java.lang.String getAuthorizationHeader() {
      return tokenType + " " + accessToken;
    }

    public java.lang.String getProjectId() {
      return projectId;
    }

    public void fetchAccessToken() throws Exception {
      RequestSettings request = ProviderUtil.newRequest(transport);
      // The header is set once on the shared request and stays on all three calls that follow.
      request.setHeader("Metadata-Flavor", "Google");

      HttpConnection httpTransaction = new HttpConnection(request);
      String data;
      request.setUrl("http://metadata.google.internal/computeMetadata/v1/project/project-id");
      data = httpTransaction.execute("GET");
      // The whole response body is stored as the project id.
      projectId = data;

      request.setUrl("http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/");
      data = httpTransaction.execute("GET");
      // the last listed service account is used
      String[] accounts = StringUtil.tokenize(data, "\n");
      // With no accounts listed, the default account path is used.
      if (accounts.length > 0)
        serviceAccount = accounts[(accounts.length - 1)];
      else {
        serviceAccount = "default/";
      }

      request.setContentType("application/json");
      request.setAccept("application/json");
      // The account text is followed directly by token, so default/ gives
      // service-accounts/default/token.
      request.setUrl(StringUtil.format("http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/{0}token", new java.lang.String[] { serviceAccount }));

      JsonDocument json = new JsonDocument();
      json.setConfig("StringProcessingOptions=1");

      data = httpTransaction.execute("GET");
      json.setInput(data);
      json.parse();

      json.setXPath("/json/token_type");
      tokenType = json.getText();

      json.setXPath("/json/expires_in");
      // A missing or non-numeric expiry becomes 0.
      expiresIn = StringUtil.toInt(json.getText(), 0);

      json.setXPath("/json/access_token");
      accessToken = json.getText();
    }
  }
}
