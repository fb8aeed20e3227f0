package SolriVia;

/**
 * A record formatter: a() gives the text after the records, a(record, keys) the text before them
 * and a(record) the text of one record.
 */
interface xpe {
  String a() throws SchemaException;

  String a(DataRecord record, String[] keys) throws SchemaException;

  String a(DataRecord record) throws SchemaException;
}
