package SolriVia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;

/**
 * A column of a provider table, made from an attr or input element of the table's script.
 * Attribute names are matched case-insensitively, as the scripts spell them both ways.
 */
public class ColumnInfo {
  private final String name;
  private final String resourceName;
  private final Map<String, String> properties;
  private final int ordinal;

  public ColumnInfo(String name, String resourceName, Map<String, String> properties, int ordinal) {
    this.name = name;
    this.resourceName = resourceName;
    // Keys are lower-cased so getProperty matches in any case. Keys that differ only in case keep
    // the later one. Hashtable throws NullPointerException on a null value.
    this.properties = new Hashtable<String, String>();
    for (Map.Entry<String, String> property : properties.entrySet())
      this.properties.put(property.getKey().toLowerCase(), property.getValue());
    this.ordinal = ordinal;
  }

  /** A column that stands for a request parameter: its internal name is the parameter name. */
  public ColumnInfo(String name, String internalName) {
    // Map.of throws NullPointerException on a null internalName. The column has no resource and
    // ordinal 0.
    this(name, null, Map.of("other:internalname", internalName), 0);
  }

  /** The same column at another position. */
  public ColumnInfo(int ordinal, ColumnInfo column) {
    // The properties are copied again; their keys are already lower case.
    this(column.name, column.resourceName, column.properties, ordinal);
  }

  public String getName() {
    return name;
  }

  /** The table (the resource type of its TableInfo) the column belongs to. */
  public String getResourceName() {
    return resourceName;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public String getProperty(String attributeName) {
    // attributeName must not be null.
    return properties.get(attributeName.toLowerCase());
  }

  public boolean isReadOnly() {
    // A missing attribute gives false.
    return StringUtil.toBoolean(getProperty("readonly"), false);
  }

  public boolean isRequired() {
    return StringUtil.toBoolean(getProperty("required"), false);
  }

  public boolean isKey() {
    return StringUtil.toBoolean(getProperty("key"), false);
  }

  /** The java.sql.Types code of the script's xs:type; a column without one is a string. */
  public int getDataType() {
    // For example, "DateTime" gives TIMESTAMP. Unlisted types such as "double" give VARCHAR.
    String type = StringUtil.defaultIfNull(getProperty("xs:type"), "string").toLowerCase();
    switch (type) {
    case "integer":
      return Types.INTEGER;
    case "boolean":
      return Types.BOOLEAN;
    case "date":
      return Types.DATE;
    case "datetime":
      return Types.TIMESTAMP;
    default:
      return Types.VARCHAR;
    }
  }
}
