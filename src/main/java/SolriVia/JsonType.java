package SolriVia;

/**
 * How JsonBuilder writes a value: as a JSON string, as a number or boolean, or as raw JSON text.
 */
public enum JsonType {
  /**
   * RAW is written unquoted; NUMBER and BOOLEAN are parsed from text.
   */
  STRING, NUMBER, BOOLEAN, RAW
}
