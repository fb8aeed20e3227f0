package SolriVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * The properties of a provider table: the attributes of the api:info element of its script,
 * matched case-insensitively (the scripts spell relativexpath and relativexPath both ways).
 */
public class TableInfo {
  private final String name;
  private final Map<String, String> properties = new Hashtable<String, String>();

  public TableInfo(String name, Map<String, String> attributes) {
    this.name = name;
    // Keys are lower-cased here and in getProperty. An attribute that differs from an earlier one
    // only in case overwrites it. Hashtable rejects null values with NullPointerException.
    for (Map.Entry<String, String> attribute : attributes.entrySet())
      properties.put(attribute.getKey().toLowerCase(), attribute.getValue());
  }

  public String getName() {
    return name;
  }

  public String getProperty(String attributeName) {
    return properties.get(attributeName.toLowerCase());
  }

  /** The entity the table's script describes (its title), e.g. ContactGroups. */
  public String getResourceType() {
    return getProperty("title");
  }
}
