package SolriVia;

class TokenStoreSelector {
	public ecd resolveTokenStore(xnb params, String storeName, String tokenStore) throws Exception {
		// Tokens stay in memory unless ForceStoreOAuthTokens is set to true.
		boolean forceMemory = (bwb.a(params) && 
			!StringUtil.toBoolean(params.a("ForceStoreOAuthTokens"), false));
		String tStore = StringUtil.defaultIfNull(tokenStore, "");
		// Null means no token store when none is named and memory is not forced.
		if(forceMemory == false && tStore.equals(""))
			return null;
		
		if(tStore.startsWith("memory://"))
			return fcd.d(tStore);
		
		// Token-Store im Speicher halten, sofern ForceStoreOAuthTokens nicht gesetzt ist.
		if(forceMemory)
			return fcd.d("memory://" + storeName + "/" + params.a("OAuthSettingsLocation").hashCode());
		
		
		if(mcd.d(tStore)) {
			return mcd.a(params, tStore);
		} else if(tStore.startsWith("externalToken://")) {
			throw hzb.a(nnb.OAUTH, "externalToken:// indicates external token store, but none was configured");
		}
		return new acd(mff.au(tStore)); 
	}
}
