package SolriVia;

// Stands in for the SQL engine's context of a comparison being translated.
public interface CompareContext {

	CompareTarget getTarget();
}
