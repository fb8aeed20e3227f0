package SolriVia;

// Stands in for the SQL engine's column of a table, as a dialect is handed it.
public interface Column {
}
