/*
 * Tests FilterBuilder.buildFilterExpression on five equality filters whose values contain a space,
 * checking which path is used, how values are encoded and how the remaining filters are ordered.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class FilterBuilderTest {

  private static Hashtable<String, FilterEntry> filters() {
    Hashtable<String, FilterEntry> filters = new Hashtable<String, FilterEntry>();
    // Each value is its name plus " 1", so encoding shows as %20 in the path and '+' in the query.
    for (String name : new String[] {"pageSize", "b", "resourceName", "a", "query"})
      filters.put(name, new FilterEntry(name, name + " 1", ComparisonOperator.EQUAL, null));
    return filters;
  }

  @Test
  void deleteOrderGivesSortedStableOutput() throws Exception {
    String[] paths = {"people", "people/{resourceName}", "people/{resourceName}/{query}", "people/{missing}/{resourceName}/{query}"};
    // people/{resourceName}/{query} is used, since the last path needs {missing}, which has no
    // filter. The rest follow sorted by name, a, b, pageSize, and a second call returns the same
    // string.
    String first = FilterBuilder.buildFilterExpression(filters(), paths, true, true, true, false, true);
    assertEquals("people/resourceName%201/query%201?a=a+1&b=b+1&pageSize=pageSize+1", first);
    assertEquals(first, FilterBuilder.buildFilterExpression(filters(), paths, true, true, true, false, true));
  }

  @Test
  void omitDropsTheFiltersUsedInThePath() throws Exception {
    Hashtable<String, FilterEntry> filters = filters();
    // With these flags the filter filling the path is removed from the table and no query string
    // is added, leaving four of five filters.
    String path = FilterBuilder.buildFilterExpression(filters, new String[] {"people/{resourceName}"}, true, true, false, true, true);
    assertEquals("people/resourceName%201", path);
    assertEquals(4, filters.size());
    assertFalse(filters.containsKey("resourceName"));
  }
}
