package SolriVia;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * String helpers of the provider. A null string counts as empty wherever it is read.
 */
public final class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static String defaultIfNull(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  /** The first of the values that is not empty, or null. */
  public static String firstNonEmpty(String... values) {
    for (String value : values) {
      if (!isEmpty(value))
        return value;
    }
    return null;
  }

  /** Case-sensitive; two nulls are equal. */
  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    // prefix must not be null. A prefix longer than value gives false.
    return value != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    // The length check keeps the start offset from going negative.
    return value != null && value.length() >= suffix.length()
      && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean contains(String value, String part, boolean ignoreCase) {
    if (value == null || part == null)
      return false;
    // Both sides are lower-cased with the default locale.
    return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
  }

  /** Whether one of the values equals the value, ignoring case. */
  public static boolean contains(String[] values, String value) {
    // A null entry matches a null value.
    for (String candidate : values) {
      if (equalsIgnoreCase(candidate, value))
        return true;
    }
    return false;
  }

  /** The value as an int; null or text that is no number gives the default. */
  public static int toInt(String value, int defaultValue) {
    try {
      // Blanks around the number are trimmed, so " 42 " gives 42.
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** "true" or "false" in any case; anything else, null included, gives the default. */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if ("true".equalsIgnoreCase(value))
      return true;
    if ("false".equalsIgnoreCase(value))
      return false;
    return defaultValue;
  }

  /** The key under which names are compared: lower case. */
  public static String normalizeKey(String name) {
    // Lower-cases with the default locale.
    return name == null ? null : name.toLowerCase();
  }

  public static String replace(String value, String target, String replacement) {
    return value == null ? null : value.replace(target, replacement);
  }

  /** Splits at every occurrence of the separator, keeping empty pieces; null gives no pieces. */
  public static String[] split(String value, String separator) {
    if (value == null)
      return new String[0];
    // Pattern.quote keeps regex characters literal. Limit -1 keeps trailing empty pieces, so "a,,"
    // gives three pieces.
    return value.split(Pattern.quote(separator), -1);
  }

  public static String[] split(String value, char separator) {
    return split(value, String.valueOf(separator));
  }

  /** Splits at any of the delimiter characters, dropping empty pieces. */
  public static String[] tokenize(String value, String delimiters) {
    ArrayList<String> tokens = new ArrayList<String>();
    if (value != null) {
      StringTokenizer tokenizer = new StringTokenizer(value, delimiters);
      while (tokenizer.hasMoreTokens())
        tokens.add(tokenizer.nextToken());
    }
    return tokens.toArray(new String[0]);
  }

  public static ArrayList<String> toArrayList(String[] values) {
    // A copy the caller can grow, independent of the array.
    return new ArrayList<String>(Arrays.asList(values));
  }

  public static String[] sortStrings(String[] values) {
    // Sorts a copy, so the caller's array keeps its order.
    String[] sorted = values.clone();
    Arrays.sort(sorted);
    return sorted;
  }

  /** The value without leading and trailing blanks; null stays null. */
  public static String trim(String value) {
    return value == null ? null : value.trim();
  }

  /** Replaces {0}, {1}... with the arguments. */
  public static String format(String pattern, Object[] args) {
    String result = pattern;
    for (int i = 0; i < args.length; i++)
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    return result;
  }

  /** The path resolved to an absolute, normalized path. */
  public static String toAbsolutePath(String path) {
    // A relative path resolves against the working directory, and "a/../b" becomes that directory
    // plus "/b".
    return Paths.get(path).toAbsolutePath().normalize().toString();
  }
}
