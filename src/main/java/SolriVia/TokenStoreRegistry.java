/*
 * Keeps, in one static concurrent map, a factory per URL that builds a TokenStore from connection
 * properties; registering a URL again replaces its factory.
 */
package SolriVia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Token stores registered by URL.
 */
class TokenStoreRegistry {
	private static final Map<String, Function<ConnectionProperties, TokenStore>> factories = new ConcurrentHashMap<>();

	static void register(String url, Function<ConnectionProperties, TokenStore> factory) {
		factories.put(url, factory);
	}

	static boolean isRegistered(String url) {
		return factories.containsKey(url);
	}

	/**
	 * An unregistered URL makes get return null and apply throw, so check isRegistered first.
	 */
	static TokenStore create(ConnectionProperties params, String url) {
		return factories.get(url).apply(params);
	}
}
