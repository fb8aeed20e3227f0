package SolriVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON answer into records for a handler. The fields are the paths of the repeated
 * elements (JsonResponseParser's path form); each element becomes one record whose keys are the
 * dotted paths inside it (names.0.givenName; a member named with '/', such as the resource name
 * people/c1 keying batchUpdateContacts' updateResult, gives a piece for each part: people.c1).
 * A further path below the one before names elements inside each of those, and each of them
 * becomes a record that also holds its parents' values.
 * The indexed columns map further paths to keys: a path below the elements' path is read in each
 * element, any other in the whole answer, and the key gets the value's JSON text.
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

  /** Makes the records of the answer and calls the handler once for each. */
  public void handle(JSONObject answer) throws SchemaException {
    List<List<Object>> elements = new ArrayList<List<Object>>();
    String base = null;
    for (Object field : fields) {
      // Each field is brought to exactly one leading slash before comparing.
      String path = "/" + field.toString().replaceFirst("^/+", "");
      List<List<Object>> next = new ArrayList<List<Object>>();
      // Nested when below the previous field: base /people and path /people/names selects
      // /json/names inside each person.
      boolean nested = base != null && path.startsWith(base + "/");
      if (!nested)
        elements = List.of(List.of());
      for (List<Object> parents : elements) {
        // The innermost element of each chain is where the next field is looked up.
        Object parent = parents.isEmpty() ? answer : parents.get(parents.size() - 1);
        for (Object element : JsonResponseParser.select(parent, nested ? "/json" + path.substring(base.length()) : path, true)) {
          List<Object> chain = new ArrayList<Object>(parents);
          chain.add(element);
          next.add(chain);
        }
      }
      elements = next;
      base = path;
    }
    // Only chains of the last field become records; no match for it, or no fields, gives no
    // record.
    for (List<Object> chain : elements) {
      DataRecord record = new DataRecord();
      // Parents are flattened before the element, all into the same record.
      for (Object element : chain)
        flatten(element, "", record);
      if (indexedColumns != null)
        addIndexedColumns(answer, chain.get(chain.size() - 1), base, record);
      writer.setRecord(record);
      alias.onResponse(writer);
    }
  }

  private void addIndexedColumns(JSONObject answer, Object element, String base, DataRecord record) {
    for (Object entry : indexedColumns.entrySet()) {
      String path = "/" + ((Map.Entry)entry).getKey().toString().replaceFirst("^/+", "");
      // Only the first match is kept, as its toString text.
      List<Object> found = path.startsWith(base + "/") ? JsonResponseParser.select(element, "/json" + path.substring(base.length()), false)
        : JsonResponseParser.select(answer, path, false);
      if (!found.isEmpty())
        record.put(((Map.Entry)entry).getValue().toString(), found.get(0).toString());
    }
  }

  private void flatten(Object value, String key, DataRecord record) {
    if (value instanceof JSONObject) {
      for (String name : ((JSONObject)value).keySet())
        flatten(((JSONObject)value).get(name), (key.isEmpty() ? "" : key + ".") + name.replace('/', '.'), record);
    }
    else if (value instanceof JSONArray) {
      JSONArray array = (JSONArray)value;
      for (int i = 0; i < array.length(); i++) {
        Object item = array.get(i);
        // With VALUE_LIST, scalars of an array go under the array's key instead of key.0, key.1.
        if (uriTransform == UriTransforms.VALUE_LIST && !(item instanceof JSONObject) && !(item instanceof JSONArray))
          record.add(key, item.toString());
        else
          flatten(item, key + "." + i, record);
      }
    }
    else if (value != JSONObject.NULL && !key.isEmpty()) {
      record.put(key, value.toString());
    }
  }
}
