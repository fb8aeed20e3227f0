/*
 * Checks that HtmlTableFormatter writes a record as a table with one two-cell row per key, sorted
 * by key, and escapes markup characters in both keys and values.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HtmlTableFormatterTest {

  @Test
  void writesOneRowPerKeyInSortedOrder() throws Exception {
    DataRecord record = new DataRecord();
    record.put("b", "2");
    record.put("a", "1");
    HtmlTableFormatter formatter = new HtmlTableFormatter();
    // format alone yields only the table element; header and footer add the html and body wrapper
    // around it.
    String page = formatter.header(record, record.keys()) + formatter.format(record) + formatter.footer();
    assertEquals("<html><body><table><tr><td>a</td><td>1</td></tr><tr><td>b</td><td>2</td></tr></table></body></html>", page);

    DataRecord markup = new DataRecord();
    markup.put("<i>", "Tom & <b>Jerry</b>");
    assertEquals("<table><tr><td>&lt;i&gt;</td><td>Tom &amp; &lt;b&gt;Jerry&lt;/b&gt;</td></tr></table>", formatter.format(markup));
  }
}
