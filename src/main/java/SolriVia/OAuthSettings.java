package SolriVia;

/**
 * OAuth settings checks.
 */
class OAuthSettings {
	/**
	 * Whether the settings name an OAuth settings location.
	 */
	static boolean hasLocation(ConnectionProperties params) {
		String location = params.getProperty("OAuthSettingsLocation");
		// Null and empty text both count as no location.
		return location != null && !location.isEmpty();
	}
}
