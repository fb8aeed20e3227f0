package SolriVia;

// Stands in for the SQL engine's expression node.
public interface Expression {
}
