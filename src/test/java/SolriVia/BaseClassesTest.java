/*
 * Checks small helper classes against fixed expectations. It covers IntStack order, RssItem
 * rendering and cloning, CacheTeeOutputStream with a working and a failing cache, two config
 * defaults and SmimeLogger forwarding.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class BaseClassesTest {

	@Test
	void intStackGrowsAndPopsLifo() {
		// Capacity 2 with three pushes makes the stack grow before the pops.
		IntStack s = new IntStack(2);
		for (int i = 1; i <= 3; i++) s.push(i);
		assertEquals(3, s.pop());
		assertEquals(2, s.pop());
		s.clear();
		assertTrue(s.isEmpty());
	}

	@Test
	void rssItemRendersChildrenAndFooterAndClonesEqually() {
		RssItem item = new RssItem("T", "a&b", "L");
		item.setFooter("F");
		// Each child goes on its own line with its text escaped, and the footer comes after the
		// children and before the closing tag.
		String text = "<item>\r\n<title>T</title>\r\n<description>a&amp;b</description>\r\n"
				+ "<link>L</link>\r\nF\r\n</item>\r\n";
		assertEquals(text, item.render());
		assertEquals(text, ((RssItem) item.clone()).render());
	}

	@Test
	void cacheTeeWritesBothAndHandlesCacheFailures() throws IOException {
		ByteArrayOutputStream up = new ByteArrayOutputStream(), cache = new ByteArrayOutputStream();
		CacheStream ok = new CacheStream() {
			public void write(int b) { cache.write(b); }
		};
		CacheTeeOutputStream tee = new CacheTeeOutputStream(up, ok, null);
		tee.write(new byte[] {1, 2});
		// After closeCache only the upstream gets bytes: up holds 1, 2, 3 and cache only 1, 2.
		tee.closeCache();
		tee.write(3);
		assertArrayEquals(new byte[] {1, 2, 3}, up.toByteArray());
		assertArrayEquals(new byte[] {1, 2}, cache.toByteArray());

		CacheStream failing = new CacheStream() {
			public void write(int b) throws IOException { throw new IOException("full"); }
		};
		List<String> logged = new ArrayList<>();
		// With an owner, a failing cache write is logged, and upstream still gets the byte,
		// bringing up to four bytes.
		CacheTeeOutputStream logging = new CacheTeeOutputStream(up, failing, new CacheOwner((m, ex) -> logged.add(m)));
		logging.write(4);
		assertEquals(List.of("Could not write to cache stream."), logged);
		assertEquals(4, up.size());
		// With logging off, the cache failure reaches the caller as the IOException.
		logging.logCacheErrors = false;
		assertThrows(IOException.class, () -> logging.write(5));
	}

	@Test
	void blockFormatAndConfigValues() {
		assertEquals(128, new LargeBlockFormat().blockSize);
		DefaultConfig c = new DefaultConfig();
		assertEquals(3, c.level);
		assertEquals(32, c.size);
	}

	@Test
	void smimeLoggerPrefixesAndForwardsToItsSink() {
		List<String> out = new ArrayList<>();
		LogSink sink = (level, text) -> out.add(level + " " + text);
		SecondaryLogSink alt = (level, text) -> out.add("alt " + level + " " + text);
		new SmimeLogger(sink).log(2, "signed");
		new SmimeLogger(alt).log(1, "x");
		// The same "SMIME: " prefix is added for both sink types, and level and text are passed
		// through.
		assertEquals(List.of("2 SMIME: signed", "alt 1 SMIME: x"), out);
	}
}
