/*
 * Looks up connection settings by name in the map it was given; an absent name gives null.
 */
package SolriVia;

import java.util.Map;

/**
 * Connection settings, read by name.
 */
class ConnectionProperties {
	private final Map<String, String> values;

	ConnectionProperties(Map<String, String> values) {
		this.values = values;
	}

	String getProperty(String name) {
		return values.get(name);
	}
}
