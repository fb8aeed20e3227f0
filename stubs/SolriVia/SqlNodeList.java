package SolriVia;

import java.util.ArrayList;

// Stands in for the SQL engine's list of tree nodes.
public class SqlNodeList<T extends SqlNode> extends ArrayList<T> {
}
