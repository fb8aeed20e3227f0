package SolriVia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A token store held in memory, one per memory:// URL.
 */
class fcd implements ecd {
	private static final Map<String, fcd> stores = new ConcurrentHashMap<>();

	final String url;

	private fcd(String url) {
		this.url = url;
	}

	/**
	 * The memory store of this URL; the same store for the same URL.
	 */
	static fcd d(String url) {
		return stores.computeIfAbsent(url, fcd::new);
	}
}
