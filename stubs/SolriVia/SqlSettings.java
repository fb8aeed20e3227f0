package SolriVia;

import java.util.HashMap;
import java.util.Map;

// Stands in for the SQL engine's settings: one shared instance holding a list of values per key.
public class SqlSettings {

	public static final SqlSettings instance = new SqlSettings();

	private final Map<String, String[]> values = new HashMap<String, String[]>();

	public void setStringArray(String key, String[] value) {
		values.put(key, value);
	}

	public String[] getStringArray(String key) {
		return values.get(key);
	}
}
