package SolriVia;

import java.util.Map;

/**
 * Connection settings, read by name.
 */
class xnb {
	private final Map<String, String> values;

	xnb(Map<String, String> values) {
		this.values = values;
	}

	String a(String name) {
		return values.get(name);
	}
}
