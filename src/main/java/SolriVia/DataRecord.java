package SolriVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * One record of a result: values by key, in the order the keys were first put. Keys are looked up
 * in any case. A key may hold several occurrences (a list of values); "key#n" names the n-th of
 * them (from 1) and the plain key the first.
 */
public class DataRecord {
  /** The key in lower case -> the key as first put. */
  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  private final HashMap<String, List<String>> values = new HashMap<String, List<String>>();

  public String[] keys() {
    return names.values().toArray(new String[0]);
  }

  public String get(String key) {
    int occurrence = 1;
    int mark = key.lastIndexOf('#');
    // The "#n" suffix counts only after at least one character and only with digits: "tags#2"
    // reads index 1 of "tags", "#2" stays a plain key, "a#0" gives null.
    if (mark > 0 && key.substring(mark + 1).matches("[0-9]+")) {
      occurrence = Integer.parseInt(key.substring(mark + 1));
      key = key.substring(0, mark);
    }
    return get(key, occurrence - 1);
  }

  /** The occurrence at the index (from 0) of the key, or null. */
  public String get(String key, int index) {
    List<String> occurrences = values.get(key.toLowerCase());
    if (occurrences == null || index < 0 || index >= occurrences.size())
      return null;
    return occurrences.get(index);
  }

  /** Sets the key to the single value given. */
  public void put(String key, String value) {
    // Replaces every occurrence, but the key keeps its position and the case it was first put in.
    names.putIfAbsent(key.toLowerCase(), key);
    values.put(key.toLowerCase(), new ArrayList<String>());
    values.get(key.toLowerCase()).add(value);
  }

  /** Adds the value as a further occurrence of the key. */
  public void add(String key, String value) {
    // The first value of a new key goes through put, which records its name.
    if (!names.containsKey(key.toLowerCase()))
      put(key, value);
    else
      values.get(key.toLowerCase()).add(value);
  }

  /**
   * The keys matching the dotted pattern, in any case, where "*" stands for any one piece, e.g.
   * people.*.httpStatusCode.
   */
  public List<String> findPaths(String pattern) {
    StringBuilder regex = new StringBuilder();
    // Each piece is quoted and "*" becomes [^.]*, so "people.*.code" matches "people.7.code" but
    // not "people.a.b.code". Limit -1 keeps a trailing empty piece for a final "*"; a leading "*"
    // still works, as the quoted empty piece makes the buffer non-empty.
    for (String piece : pattern.split("\\*", -1))
      regex.append(regex.length() == 0 ? "" : "[^.]*").append(Pattern.quote(piece));
    Pattern paths = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    List<String> found = new ArrayList<String>();
    for (String key : names.values()) {
      // matches() needs the whole key to fit the pattern.
      if (paths.matcher(key).matches())
        found.add(key);
    }
    return found;
  }

  /** Removes the key; "*" removes every key. */
  public void remove(String key) {
    if (key.equals("*")) {
      names.clear();
      values.clear();
    }
    else {
      names.remove(key.toLowerCase());
      values.remove(key.toLowerCase());
    }
  }

  /** The position of the key in the key order, or -1. */
  public int indexOf(String key) {
    // Looked up by the lower-case key, so any case finds the same position.
    return new ArrayList<String>(names.keySet()).indexOf(key.toLowerCase());
  }

  /** The values in the key order: a key's single value, or a Vector of its occurrences. */
  public List<Object> values() {
    List<Object> result = new ArrayList<Object>();
    for (String name : names.keySet())
      result.add(value(name));
    return result;
  }

  /** The values as values() gives them, by the key in lower case. */
  public HashMap<String, Object> toMap() {
    HashMap<String, Object> result = new HashMap<String, Object>();
    for (String name : names.keySet())
      result.put(name, value(name));
    return result;
  }

  private Object value(String name) {
    List<String> occurrences = values.get(name);
    // Every list holds at least one value, as put always adds one; several occurrences are copied
    // into a new Vector.
    return occurrences.size() == 1 ? occurrences.get(0) : new Vector<String>(occurrences);
  }
}
