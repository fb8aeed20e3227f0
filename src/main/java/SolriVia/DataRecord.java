package SolriVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One record of a result: values by key. A key may hold several occurrences; "key#n" names the
 * n-th of them (from 1) and the plain key the first.
 */
public class DataRecord {
  private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();

  public String[] keys() {
    return values.keySet().toArray(new String[0]);
  }

  public String get(String key) {
    int occurrence = 1;
    int mark = key.lastIndexOf('#');
    if (mark > 0 && key.substring(mark + 1).matches("[0-9]+")) {
      occurrence = Integer.parseInt(key.substring(mark + 1));
      key = key.substring(0, mark);
    }
    List<String> occurrences = values.get(key);
    if (occurrences == null || occurrence < 1 || occurrence > occurrences.size())
      return null;
    return occurrences.get(occurrence - 1);
  }

  /** Sets the key to the single value given. */
  public void put(String key, String value) {
    List<String> occurrences = new ArrayList<String>();
    occurrences.add(value);
    values.put(key, occurrences);
  }
}
