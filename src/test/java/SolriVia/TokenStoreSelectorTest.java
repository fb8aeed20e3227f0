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
		xnb none = new xnb(Map.of());
		assertNull(sel.resolveTokenStore(none, "s", null));
		ecd mem = sel.resolveTokenStore(none, "s", "memory://x");
		assertSame(mem, sel.resolveTokenStore(none, "t", "memory://x"));

		String loc = dir.resolve("oauth.txt").toString();
		fcd forced = (fcd) sel.resolveTokenStore(new xnb(Map.of("OAuthSettingsLocation", loc)), "s", "");
		assertEquals("memory://s/" + loc.hashCode(), forced.url);

		xnb stored = new xnb(Map.of("OAuthSettingsLocation", loc, "ForceStoreOAuthTokens", "true"));
		hzb e = assertThrows(hzb.class, () -> sel.resolveTokenStore(stored, "s", "externalToken://a"));
		assertEquals(nnb.OAUTH, e.category);
		String file = dir.resolve("tokens.txt").toString();
		assertEquals(file, ((acd) sel.resolveTokenStore(stored, "s", file)).path);
	}
}
