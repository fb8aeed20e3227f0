package SolriVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Builds a JSON body from values set at paths such as /json/contactGroup/clientData[0]/key: each
 * step names a member, "[n]" an element of an array; objects and arrays on the way are made. A
 * person's resource name on the path is one member name, as batchUpdateContacts' contacts map
 * is keyed: /json/contacts/people/c1/etag sets contacts["people/c1"].etag. Nothing put gives "".
 */
public class JsonBuilder {
  /**
   * Group 1 is the member name, group 2 the optional index; group 1 may be empty, so every step
   * matches.
   */
  private static final Pattern STEP = Pattern.compile("([^\\[]*)(?:\\[(\\d+)\\])?");
  private final JSONObject root = new JSONObject();

  public void put(String path, String value, JsonType type) {
    // A leading /json or /json/ is stripped, so paths work with or without it.
    List<String> steps = new ArrayList<String>(Arrays.asList(StringUtil.split(path.replaceFirst("^/json/?", ""), '/')));
    // A "people" step is joined with the next only when two steps follow it:
    // contacts/people/c1/etag gives contacts, people/c1, etag.
    for (int i = 0; i < steps.size() - 2; i++) {
      if (steps.get(i).equals("people"))
        steps.set(i, "people/" + steps.remove(i + 1));
    }
    JSONObject parent = root;
    for (int i = 0; i < steps.size(); i++) {
      Matcher step = STEP.matcher(steps.get(i));
      step.matches();
      String name = step.group(1);
      boolean last = i == steps.size() - 1;
      // Steps before the last reuse an object already there, so paths with a shared prefix fill
      // the same object.
      Object child = last ? toJson(value, type) : new JSONObject();
      if (step.group(2) == null) {
        if (!last && parent.optJSONObject(name) != null)
          child = parent.getJSONObject(name);
        parent.put(name, child);
      } else {
        int index = Integer.parseInt(step.group(2));
        // An existing array is reused; JSONArray.put past the end pads the gap with nulls.
        JSONArray array = parent.optJSONArray(name) != null ? parent.getJSONArray(name) : new JSONArray();
        if (!last && array.optJSONObject(index) != null)
          child = array.getJSONObject(index);
        array.put(index, child);
        parent.put(name, array);
      }
      if (!last)
        parent = (JSONObject)child;
    }
  }

  private static Object toJson(String value, JsonType type) {
    // A null value writes JSON null whatever the type.
    if (value == null)
      return JSONObject.NULL;
    switch (type) {
    case RAW:
      // toString writes this text unquoted and unchecked.
      return (JSONString)() -> value;
    case NUMBER:
    case BOOLEAN:
      // Turns "12" or "true" into a number or boolean; other text stays a string.
      return JSONObject.stringToValue(value);
    default:
      return value;
    }
  }

  @Override
  public String toString() {
    // An empty root gives "" rather than "{}".
    return root.isEmpty() ? "" : root.toString();
  }
}
