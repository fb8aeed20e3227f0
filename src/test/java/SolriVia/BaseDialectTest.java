/*
 * Tests that BaseDialect reads the negative precision and scale feature from a DatabaseInfo once
 * and keeps it. The answer defaults to false when the property is absent or is not a Boolean.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BaseDialectTest {

	/**
	 * Builds a new dialect for each call, so no kept answer carries over from one case to the
	 * next.
	 */
	private static boolean negativeScale(Object value) {
		DatabaseInfo info = new DatabaseInfo();
		info.setProperty(DatabaseFeature.SupportsNegativePrecisionScale, value);
		return new BaseDialect() {}.supportsNegativePrecisionScale(info);
	}

	@Test
	void readsTheFeatureOnceAndKeepsIt() {
		DatabaseInfo info = new DatabaseInfo();
		info.setProperty(DatabaseFeature.SupportsNegativePrecisionScale, Boolean.TRUE);
		BaseDialect dialect = new BaseDialect() {};
		assertTrue(dialect.supportsNegativePrecisionScale(info));
		// The property is flipped after the first read, yet the answer stays true because the
		// first value read is kept.
		info.setProperty(DatabaseFeature.SupportsNegativePrecisionScale, Boolean.FALSE);
		assertTrue(dialect.supportsNegativePrecisionScale(info));
	}

	@Test
	void missingOrNonBooleanValueGivesTheDefault() {
		assertFalse(negativeScale(null));
		// The string "true" is not a Boolean, so it gives the default false.
		assertFalse(negativeScale("true"));
		assertTrue(negativeScale(Boolean.TRUE));
	}
}
