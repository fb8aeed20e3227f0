package SolriVia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A token store held in memory, one per memory:// URL.
 */
class MemoryTokenStore implements TokenStore {
	private static final Map<String, MemoryTokenStore> stores = new ConcurrentHashMap<>();

	final String url;

	private MemoryTokenStore(String url) {
		this.url = url;
	}

	/**
	 * The memory store of this URL; the same store for the same URL.
	 */
	static MemoryTokenStore forUrl(String url) {
		// computeIfAbsent gives one store per URL even under concurrent calls; stores are never
		// removed.
		return stores.computeIfAbsent(url, MemoryTokenStore::new);
	}
}
