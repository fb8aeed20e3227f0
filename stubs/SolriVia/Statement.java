package SolriVia;

// Stands in for the SQL engine's statement node.
public interface Statement {
}
