/*
 * Walks one TokenStoreSelector through each kind of location it resolves: none, memory, empty with
 * a settings path, external token when forced, and a file path.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenStoreSelectorTest {

	@Test
	void resolvesNoneMemoryForcedExternalAndFileStores(@TempDir Path dir) throws Exception {
		TokenStoreSelector sel = new TokenStoreSelector();
		ConnectionProperties none = new ConnectionProperties(Map.of());
		assertNull(sel.resolveTokenStore(none, "s", null));
		TokenStore mem = sel.resolveTokenStore(none, "s", "memory://x");
		assertSame(mem, sel.resolveTokenStore(none, "t", "memory://x"));

		String loc = dir.resolve("oauth.txt").toString();
		MemoryTokenStore forced = (MemoryTokenStore) sel.resolveTokenStore(new ConnectionProperties(Map.of("OAuthSettingsLocation", loc)), "s", "");
		// An empty location with OAuthSettingsLocation set yields a memory store keyed by the name
		// and the path's hash code.
		assertEquals("memory://s/" + loc.hashCode(), forced.url);

		ConnectionProperties stored = new ConnectionProperties(Map.of("OAuthSettingsLocation", loc, "ForceStoreOAuthTokens", "true"));
		// Forcing token storage makes an externalToken location fail in the OAUTH category.
		CategorizedException e = assertThrows(CategorizedException.class, () -> sel.resolveTokenStore(stored, "s", "externalToken://a"));
		assertEquals(ErrorCategory.OAUTH, e.category);
		String file = dir.resolve("tokens.txt").toString();
		assertEquals(file, ((FileTokenStore) sel.resolveTokenStore(stored, "s", file)).path);
	}
}
