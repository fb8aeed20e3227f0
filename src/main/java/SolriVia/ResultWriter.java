package SolriVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's result of a statement. The provider fills the current record and flushes it as an
 * output row; with the table's schema the row holds the table's columns (ProviderUtil.toColumns),
 * else a copy of the record. The engine hands the provider attributes and objects by name (such as
 * "rows@next", the next page token, and "PageProvider") and reads the rows and the affected-row
 * count back.
 */
public class ResultWriter {
  private final ConnectionContext connection;
  private final TableSchema schema;
  private final Map<String, Object> attributes = new HashMap<String, Object>();
  private final List<DataRecord> rows = new ArrayList<DataRecord>();
  /**
   * The record stays current across flushes, so values left from one row carry into the next
   * unless they are overwritten.
   */
  private DataRecord record = new DataRecord();
  private int rowCount;

  public ResultWriter(ConnectionContext connection, TableSchema schema) {
    this.connection = connection;
    this.schema = schema;
  }

  public ConnectionContext getConnection() {
    return connection;
  }

  public DataRecord getRecord() {
    return record;
  }

  public void setRecord(DataRecord record) {
    this.record = record;
  }

  public void setValue(String name, String value) {
    record.put(name, value);
  }

  /** Writes the current record as an output row; the record itself stays current. */
  public void flushRow() throws SchemaException {
    // With a schema, only the table's columns are kept, and they are matched through
    // other:internalname.
    if (schema != null) {
      rows.add(ProviderUtil.toColumns(record.toMap(), schema, "other:internalname"));
      return;
    }
    // Without a schema, the row is a copy, so later changes to the record do not alter rows
    // already written.
    DataRecord row = new DataRecord();
    for (String key : record.keys())
      row.put(key, record.get(key));
    rows.add(row);
  }

  /** Writes each record as an output row, as flushRow does. */
  public static void writeRows(ResultWriter writer, List<DataRecord> records) throws SchemaException {
    for (DataRecord record : records) {
      // This replaces the current record; the last record in the list stays current afterwards.
      writer.setRecord(record);
      writer.flushRow();
    }
  }

  /** Sets the number of rows the statement affected. */
  public static void setRowCount(ResultWriter writer, int rowCount) {
    // The count is stored apart from the rows and is not derived from them.
    writer.rowCount = rowCount;
  }

  public int getRowCount() {
    return rowCount;
  }

  /** The handler has written all it writes; the rows stay as they were written. */
  public void finish() {
  }

  public void set(String name, Object value) {
    attributes.put(name, value);
  }

  public String getAttribute(String name) {
    // This casts to String, so an object stored under a name, such as the PageProvider, must be
    // read with getObject.
    return (String)attributes.get(name);
  }

  public Object getObject(String name) {
    return attributes.get(name);
  }

  public List<DataRecord> getRows() {
    return rows;
  }
}
