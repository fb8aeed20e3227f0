package SolriVia;

class TokenStoreSelector {
	public TokenStore resolveTokenStore(ConnectionProperties params, String storeName, String tokenStore) throws Exception {
		// Tokens stay in memory unless ForceStoreOAuthTokens is set to true.
		boolean forceMemory = (OAuthSettings.hasLocation(params) && 
			!StringUtil.toBoolean(params.getProperty("ForceStoreOAuthTokens"), false));
		String tStore = StringUtil.defaultIfNull(tokenStore, "");
		// Null means no token store when none is named and memory is not forced.
		if(forceMemory == false && tStore.equals(""))
			return null;
		
		if(tStore.startsWith("memory://"))
			return MemoryTokenStore.forUrl(tStore);
		
		// The token store is kept in memory unless ForceStoreOAuthTokens is set.
		if(forceMemory)
			return MemoryTokenStore.forUrl("memory://" + storeName + "/" + params.getProperty("OAuthSettingsLocation").hashCode());
		
		
		if(TokenStoreRegistry.isRegistered(tStore)) {
			return TokenStoreRegistry.create(params, tStore);
		} else if(tStore.startsWith("externalToken://")) {
			throw CategorizedException.create(ErrorCategory.OAUTH, "externalToken:// indicates external token store, but none was configured");
		}
		return new FileTokenStore(StringUtil.toAbsolutePath(tStore)); 
	}
}
