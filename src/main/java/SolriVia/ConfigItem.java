/*
 * Splits one config entry at its first '=' into a name and an optional value; with no '=' the
 * value is null, which marks the entry as a read.
 */
package SolriVia;

/**
 * One config entry: "name" reads the setting, "name=value" writes it.
 */
public class ConfigItem {
    private final String name;
    private final String value;

    public ConfigItem(String entry) {
        int eq = entry.indexOf('=');
        this.name = eq < 0 ? entry : entry.substring(0, eq);
        // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c", while "a=" gives
        // an empty value that still counts as a write.
        this.value = eq < 0 ? null : entry.substring(eq + 1);
    }

    public String getName() {
        return this.name;
    }

    public boolean isNamed(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isGet() {
        return this.value == null;
    }

    public String getValue() {
        return this.value;
    }

    public String getText() {
        return this.value;
    }

    public String getPath() {
        return this.value;
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(this.value);
    }
}
