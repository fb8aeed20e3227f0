package SolriVia;

/**
 * A record formatter: footer() gives the text after the records, header(record, keys) the text before them
 * and format(record) the text of one record.
 */
interface RecordFormatter {
  String footer() throws SchemaException;

  /**
   * keys gives the names to write before the records.
   */
  String header(DataRecord record, String[] keys) throws SchemaException;

  String format(DataRecord record) throws SchemaException;
}
