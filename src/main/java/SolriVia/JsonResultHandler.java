package SolriVia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads a JSON response into rows of the result: the fields asked for, for the given handler.
 * Only the settings ContactRequests makes are here; reading the response belongs to the request
 * layer.
 */
public class JsonResultHandler {
  private final ResultWriter writer;
  private TableAlias alias;
  private int uriTransform;
  private ArrayList fields;
  private Hashtable indexedColumns;

  public JsonResultHandler(ResultWriter writer) {
    this.writer = writer;
  }

  public void setAlias(TableAlias alias) {
    this.alias = alias;
  }

  public void setUriTransform(int uriTransform) {
    this.uriTransform = uriTransform;
  }

  public void setFields(ArrayList fields) {
    this.fields = fields;
  }

  public void setIndexedColumns(Hashtable indexedColumns) {
    this.indexedColumns = indexedColumns;
  }
}
