/*
 * Two constants, And and Or; the enum has no other state.
 */
package SolriVia;

public enum LogicalOperator {
  And, Or
}
