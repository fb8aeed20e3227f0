package SolriVia;

/**
 * OAuth settings checks.
 */
class bwb {
	/**
	 * Whether the settings name an OAuth settings location.
	 */
	static boolean a(xnb params) {
		String location = params.a("OAuthSettingsLocation");
		return location != null && !location.isEmpty();
	}
}
