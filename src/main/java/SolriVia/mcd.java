package SolriVia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Token stores registered by URL.
 */
class mcd {
	private static final Map<String, Function<xnb, ecd>> factories = new ConcurrentHashMap<>();

	static void b(String url, Function<xnb, ecd> factory) {
		factories.put(url, factory);
	}

	static boolean d(String url) {
		return factories.containsKey(url);
	}

	static ecd a(xnb params, String url) {
		return factories.get(url).apply(params);
	}
}
