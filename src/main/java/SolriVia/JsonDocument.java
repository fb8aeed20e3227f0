package SolriVia;

import java.util.List;
import org.json.JSONObject;

/**
 * A JSON text read once and then queried by path, written /json/name/... as JsonResponseParser
 * reads paths.
 */
public class JsonDocument {
  private String input;
  private JSONObject root;
  private String xPath;

  /** Options of the reader (e.g. "StringProcessingOptions=1") have no counterpart here and are left unused. */
  public void setConfig(String option) {
  }

  public void setInput(String input) {
    this.input = input;
  }

  public void parse() throws SchemaException {
    // Read as a status 200 answer with no error paths, so only text that is not JSON raises an
    // error.
    root = new JsonResponseParser().parse(input, 200, null);
  }

  public void setXPath(String xPath) {
    this.xPath = xPath;
  }

  /** The value at the path as text, or null when there is none. */
  public String getText() {
    // Only the first match counts; an array at the end comes back whole, as JSON text.
    List<Object> found = JsonResponseParser.select(root, xPath, false);
    return found.isEmpty() ? null : String.valueOf(found.get(0));
  }
}
