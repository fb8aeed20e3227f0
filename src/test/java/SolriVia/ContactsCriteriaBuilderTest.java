/*
 * Checks how ContactsCriteriaBuilder turns the WHERE clause of a Google Contacts table into a
 * request path and query string, and which terms it leaves unsent. select() builds a SELECT with
 * no columns and loads the schema and table info with no engine. It then runs buildFilters, after
 * which the tests read the filter string, the result limit and the unsupported terms.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class ContactsCriteriaBuilderTest {
  /**
   * The URL-encoded groupFields parameter carried by every ContactGroups request in these tests.
   */
  private static final String GROUP_FIELDS = "groupFields=name%2CgroupType%2CmemberCount%2Cmetadata%2CclientData";

  private static ContactsCriteriaBuilder select(String table, QueryExpression where) throws SchemaException {
    SelectStatement statement = new SelectStatement(table, new ArrayList<ColumnItem>(), where);
    ContactsCriteriaBuilder builder = new ContactsCriteriaBuilder(statement, ProviderUtil.getSchema(null, table));
    builder.setProperties(ProviderUtil.getTableInfo(null, table, true));
    builder.buildFilters();
    return builder;
  }

  private static PredicateExpression equal(String column, String value) {
    return new PredicateExpression(new ColumnReference(column), "=", new LiteralExpression(value));
  }

  @Test
  void idPicksTheSingleGroupPath() throws Exception {
    // Id = 'g1' becomes the path contactGroups/g1 rather than a query parameter.
    assertEquals("contactGroups/g1?" + GROUP_FIELDS, select("ContactGroups", equal("Id", "g1")).getFilterString());
  }

  @Test
  void idListPicksBatchGet() throws Exception {
    // Two ids become repeated, encoded resourceNames parameters of one batchGet call, and the
    // result limit is 1.
    ExpressionList ids = new ExpressionList(new LiteralExpression("g1"), new LiteralExpression("g2"));
    ContactsCriteriaBuilder builder = select("ContactGroups", new PredicateExpression(new ColumnReference("Id"), "IN", ids));
    String filter = builder.getFilterString();
    assertTrue(filter.startsWith("contactGroups:batchGet?"), filter);
    assertTrue(filter.contains("resourceNames=contactGroups%2Fg1") && filter.contains("resourceNames=contactGroups%2Fg2"), filter);
    assertTrue(filter.contains(GROUP_FIELDS), filter);
    assertEquals(1, builder.getResultLimit());
  }

  @Test
  void maxMembersNeedsId() throws Exception {
    // MaxMembers alone is rejected with this code and message; together with Id it becomes a
    // maxMembers parameter on the single-group path.
    SchemaException e = assertThrows(SchemaException.class, () -> select("ContactGroups", equal("MaxMembers", "5")));
    assertEquals(393220, e.getCode());
    assertEquals("MaxMembers Criteria can be used only With Column: Id.", e.getMessage());
    ContactsCriteriaBuilder withId = select("ContactGroups", new BinaryExpression(equal("Id", "g1"), LogicalOperator.And, equal("MaxMembers", "5")));
    assertTrue(withId.getFilterString().startsWith("contactGroups/g1?"));
    assertTrue(withId.getFilterString().contains("maxMembers=5"));
  }

  @Test
  void termsItCannotSendAreLeftToTheEngine() throws Exception {
    // Under OR neither term can be sent, so both come back unsupported and the request lists every
    // group.
    ContactsCriteriaBuilder or = select("ContactGroups", new BinaryExpression(equal("Id", "g1"), LogicalOperator.Or, equal("Name", "x")));
    assertEquals(2, or.getUnsupportedTerms().size());
    assertEquals("contactGroups?" + GROUP_FIELDS, or.getFilterString());
    // Name is not filterable, and Id accepts no '<'.
    ContactsCriteriaBuilder unsupported = select("ContactGroups", new BinaryExpression(equal("Name", "x"), LogicalOperator.And,
      new PredicateExpression(new ColumnReference("Id"), "<", new LiteralExpression("g1"))));
    // Name and the '<' on Id are both unsupported, leaving groupFields as the only supported
    // filter.
    assertEquals(2, unsupported.getUnsupportedTerms().size());
    assertTrue(unsupported.getSupportedFilters().containsKey("groupFields"));
    assertEquals(1, unsupported.getSupportedFilters().size());
    // A NOT over Id = 'g1' is left as one unsupported term, and the request lists every group.
    ContactsCriteriaBuilder not = select("ContactGroups", new NotExpression(equal("Id", "g1")));
    assertEquals(1, not.getUnsupportedTerms().size());
    assertEquals("contactGroups?" + GROUP_FIELDS, not.getFilterString());
  }

  @Test
  void searchOnOtherContactsUsesSearchWithReadMask() throws Exception {
    // SearchTerms becomes an encoded query parameter, the space written as '+', plus a readMask.
    String filter = select("OtherContacts", equal("SearchTerms", "bob smith")).getFilterString();
    assertTrue(filter.startsWith("otherContacts:search?"), filter);
    assertTrue(filter.contains("query=bob+smith") && filter.contains("readMask="), filter);
  }

  @Test
  void groupMembersNeedId() throws Exception {
    // Without Id, GroupMembers fails; with it, the request reads the group path with
    // maxMembers=25000.
    assertEquals("Column Id is required", assertThrows(SchemaException.class, () -> select("GroupMembers", null)).getMessage());
    String filter = select("GroupMembers", equal("Id", "g1")).getFilterString();
    assertTrue(filter.startsWith("contactGroups/g1?") && filter.contains("maxMembers=25000"), filter);
  }
}
