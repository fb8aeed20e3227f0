package SolriVia;

/**
 * The operation a statement performs; its name in lower case picks the table's other:select,
 * other:insert, other:update or other:delete entries.
 */
public enum OperationType {
  /**
   * The constant names are upper case; they must be lower-cased to form the other: property keys.
   */
  SELECT, INSERT, UPDATE, DELETE
}
