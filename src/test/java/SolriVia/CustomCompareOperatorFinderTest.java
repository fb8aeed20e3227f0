/*
 * Checks that CustomCompareOperatorFinder picks a compare operator from the
 * SQLDialectCustomCompareOp list in the shared SqlSettings instance. clear() resets the list after
 * each test so no list leaks into another.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CustomCompareOperatorFinderTest {

	private static String find(String[] configured, String... supported) throws Exception {
		SqlSettings.instance.setStringArray(DialectKeys.SQLDialectCustomCompareOp, configured);
		CompareTarget target = op -> Set.of(supported).contains(op);
		return new CustomCompareOperatorFinder().findCustomCompareOp(() -> target);
	}

	@AfterEach
	void clear() {
		SqlSettings.instance.setStringArray(DialectKeys.SQLDialectCustomCompareOp, null);
	}

	@Test
	void givesTheFirstConfiguredOperatorTheTargetSupports() throws Exception {
		// "~~" is unsupported, so "@@" wins over "=~" by its earlier place in the configured list.
		assertEquals("@@", find(new String[] {"~~", "@@", "=~"}, "=~", "@@"));
	}

	@Test
	void givesNullWhenNoneIsConfiguredOrSupported() throws Exception {
		assertNull(find(null, "@@"));
		assertNull(find(new String[] {"~~"}, "@@"));
	}
}
