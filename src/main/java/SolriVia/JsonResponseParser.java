package SolriVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON answer of a Google endpoint. An answer carrying an error at the request's error
 * paths, or a failed HTTP status, becomes a SchemaException with the error's code and message.
 * Paths are written /json/step/step...: /json is the answer itself, a step names a member, "*" any
 * member, and arrays on the way are stepped through element by element.
 */
public class JsonResponseParser {

  public JSONObject parse(String text, int status, Hashtable<String, String[]> errorPaths) throws SchemaException {
    JSONObject answer;
    try {
      // Blank text reads as an empty object, so an empty answer fails only by its status.
      answer = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }
    catch (JSONException e) {
      // Text that is not JSON under a failed status is reported with the status and the text as
      // message.
      if (status >= 400)
        throw ErrorFactory.createError(status, "HTTP {0}: {1}", String.valueOf(status), text);
      throw ErrorFactory.wrap(e);
    }
    // A message at any error path fails the answer even under a 2xx status.
    String message = errorPaths == null ? null : first(answer, errorPaths.get("errormessagepath"));
    if (message != null || status >= 400) {
      String code = errorPaths == null ? null : first(answer, errorPaths.get("errorcodepath"));
      // The status is the fallback code and "HTTP <status>" the fallback message.
      throw ErrorFactory.createError(StringUtil.toInt(code, status), StringUtil.defaultIfNull(message, "HTTP " + status));
    }
    return answer;
  }

  /** The value at the first of the paths that has one, as text; null when none has. */
  private static String first(JSONObject answer, String[] paths) {
    // Paths are tried in order; the first with a match wins.
    for (String path : paths == null ? new String[0] : paths) {
      List<Object> found = select(answer, path, false);
      if (!found.isEmpty())
        return String.valueOf(found.get(0));
    }
    return null;
  }

  /**
   * The values at the path under the node (the node stands for /json). An array reached by the
   * last step is given as its elements when expandLast is set, else as the array.
   */
  public static List<Object> select(Object node, String path, boolean expandLast) {
    List<Object> current = new ArrayList<Object>();
    current.add(node);
    String[] steps = StringUtil.tokenize(path, "/");
    // The first step (json) stands for the node itself and is skipped.
    for (int i = 1; i < steps.length; i++) {
      List<Object> next = new ArrayList<Object>();
      for (Object parent : current) {
        // Only objects have members, so a scalar reached before the last step drops out.
        if (!(parent instanceof JSONObject))
          continue;
        JSONObject object = (JSONObject)parent;
        for (String name : steps[i].equals("*") ? object.keySet() : List.of(steps[i])) {
          Object value = object.opt(name);
          // Arrays before the last step are always stepped into: /json/names/givenName gives the
          // givenName of each names element.
          if (value instanceof JSONArray && (i < steps.length - 1 || expandLast))
            ((JSONArray)value).forEach(next::add);
          else if (value != null && value != JSONObject.NULL)
            next.add(value);
        }
      }
      current = next;
    }
    return current;
  }
}
