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
    String page = formatter.a(record, record.keys()) + formatter.a(record) + formatter.a();
    assertEquals("<html><body><table><tr><td>a</td><td>1</td></tr><tr><td>b</td><td>2</td></tr></table></body></html>", page);
  }
}
