package SolriVia;

// Stands in for the SQL engine's column reference node.
public class SqlColumnRef extends SqlNode {
}
