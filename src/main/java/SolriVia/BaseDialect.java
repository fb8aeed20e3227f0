/*
 * Default Dialect whose value, expression and statement lookups return null and which reports
 * itself unsupported, leaving subclasses to override them; it also caches database feature flags
 * read through readBoolean.
 */
package SolriVia;

public abstract class BaseDialect implements Dialect {
	
	protected BaseDialect() {
	}
	
	@Override
	public Object getValue(Column column, Row row) throws Exception {
		return null;
	}
	
	@Override
	public Expression getExpression(Column column) throws Exception {
		return null;
	}
	
	@Override
	public Statement getStatement(Column column) throws Exception {
		return null;
	}
	
	@Override
	public boolean isSupported() throws Exception {
		return false;
	}
	
	// Properties
	
	private Boolean supportsNegativePrecisionScale;
	protected boolean supportsNegativePrecisionScale(DatabaseInfo databaseInfo) {
		// Read once and cached, so later calls ignore the databaseInfo they are given.
		if (supportsNegativePrecisionScale == null) {
			supportsNegativePrecisionScale = readBoolean(databaseInfo, DatabaseFeature.SupportsNegativePrecisionScale, false);
		}
		return supportsNegativePrecisionScale;
	}
	
	protected boolean readBoolean(DatabaseInfo databaseInfo, DatabaseFeature feature, boolean defaultValue) {
		Object o = databaseInfo.getProperty(feature);
		// A missing or non-Boolean property yields defaultValue.
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		} else {
			return defaultValue;
		}
	}
}
