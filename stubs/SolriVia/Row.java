package SolriVia;

// Stands in for the SQL engine's row of a result, as a dialect is handed it.
public interface Row {
}
