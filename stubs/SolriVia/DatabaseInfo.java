package SolriVia;

import java.util.EnumMap;
import java.util.Map;

// Stands in for the SQL engine's description of the connected database: the values it reports per feature.
public class DatabaseInfo {

	private final Map<DatabaseFeature, Object> properties = new EnumMap<DatabaseFeature, Object>(DatabaseFeature.class);

	public void setProperty(DatabaseFeature feature, Object value) {
		properties.put(feature, value);
	}

	public Object getProperty(DatabaseFeature feature) {
		return properties.get(feature);
	}
}
