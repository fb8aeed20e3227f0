package SolriVia;

/**
 * Escapes text for a quoted value: backslashes, and double quotes when asked, get a backslash.
 */
public final class TextEscaper {
  private TextEscaper() {
  }

  public static StringBuilder escape(String text, boolean addQuotes, boolean escapeQuotes) {
    StringBuilder result = new StringBuilder();
    if (addQuotes)
      result.append('"');
    // text must not be null. With escapeQuotes, a"b becomes a\"b, and a backslash is always
    // doubled.
    for (char c : text.toCharArray()) {
      if (c == '\\' || (c == '"' && escapeQuotes))
        result.append('\\');
      result.append(c);
    }
    if (addQuotes)
      result.append('"');
    return result;
  }
}
