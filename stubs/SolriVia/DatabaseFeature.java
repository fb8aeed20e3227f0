package SolriVia;

// Stands in for the SQL engine's list of features a database may report.
public enum DatabaseFeature {
	SupportsNegativePrecisionScale
}
