/*
 * Exercises contact writes against a local PeopleApiServer that every test in the class shares,
 * together with one ProviderEngine. Static setup registers three groups and seven contacts and
 * points HttpConnection at the server through the base-URL property. Tests therefore change shared
 * data: updates touch u1, u2 and g2, and the delete test removes d1 to d4. The helpers build the
 * statement objects the updater and deleter take and return the ResultWriter that collects the
 * affected rows.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UPDATE (ContactBatchUpdater), DELETE (ContactBatchDeleter) and INSERT (ContactRequests) on the
 * engine stand-in's connection against the People API replacement.
 */
class ContactWritesTest {
  /**
   * Started once before all tests and stopped after them, so contact changes persist between
   * tests.
   */
  private static PeopleApiServer server;
  /**
   * Configured with only an OAuth access token; bulkUpdateReportsEachId builds its own engine so
   * its temp table and results stay apart.
   */
  private static final ProviderEngine ENGINE = new ProviderEngine(Map.of("OAuthAccessToken", "token"));

  @BeforeAll
  static void start() throws Exception {
    server = PeopleApiServer.start();
    System.setProperty(HttpConnection.BASE_URL_PROPERTY, server.getBaseUrl());
    server.addGroup("g1", "Friends");
    server.addGroup("g2", "Work");
    server.addGroup("g3", "Club");
    // u1 starts with a birthday, one home and one work address, which updateContact checks survive
    // a partial update.
    server.addContact("u1", PeopleApiServer.person("Ann", "Lee", "1985-03-07", new String[] {"g1"}, "home:a@x", "work:w@x"));
    server.addContact("u2", PeopleApiServer.person("Bob", "Stone", null, new String[] {"g1"}));
    server.addContact("u3", PeopleApiServer.person("Cy", "Wu", null, new String[] {"g2"}));
    // d1 to d4 exist only for the delete test, so removing them leaves the contacts the updates
    // use intact.
    for (String id : new String[] {"d1", "d2", "d3", "d4"})
      server.addContact(id, PeopleApiServer.person("Del", id, null, new String[] {"g1"}));
  }

  @AfterAll
  static void stop() {
    server.stop();
    System.clearProperty(HttpConnection.BASE_URL_PROPERTY);
  }

  /**
   * A SET item whose value is a string literal.
   */
  private static ColumnItem set(String column, String value) {
    return new ColumnItem(column, new LiteralExpression(value));
  }

  /**
   * WHERE Id = id, selecting a single contact or group.
   */
  private static QueryExpression idIs(String id) {
    return new PredicateExpression(new ColumnReference("Id"), "=", new LiteralExpression(id));
  }

  /**
   * Builds UPDATE table SET columns WHERE where and runs ContactBatchUpdater on it. The same
   * column list goes into both the statement and the SetClause, with no source query. The writer
   * is given the table's schema.
   */
  private static ResultWriter update(String table, QueryExpression where, ColumnItem... columns) throws SchemaException {
    ResultWriter writer = new ResultWriter(ENGINE, ProviderUtil.getSchema(ENGINE, table));
    SqlCommand command = new SqlCommand(new QueryStatement(table, List.of(columns), where), OperationType.UPDATE, "", new SetClause(List.of(columns), null));
    new ContactBatchUpdater().execute(ENGINE, command, new ExecutionArgs(writer));
    return writer;
  }

  /**
   * Builds a DELETE with no columns: where selects ids, and a non-null sourceQuery turns it into a
   * bulk delete from that query. The writer gets no schema.
   */
  private static ResultWriter delete(String table, QueryExpression where, QueryStatement sourceQuery) throws SchemaException {
    ResultWriter writer = new ResultWriter(ENGINE, null);
    DeleteOperation operation = new DeleteOperation(new QueryStatement(table, new ArrayList<ColumnItem>(), where), "", new DeleteFilter(sourceQuery));
    new ContactBatchDeleter().execute(ENGINE, operation, new ExecutionArgs(writer));
    return writer;
  }

  /**
   * Collects one string field from each object of a JSON array, in array order.
   */
  private static List<String> values(JSONArray entries, String name) {
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < entries.length(); i++)
      values.add(entries.getJSONObject(i).getString(name));
    return values;
  }

  @Test
  void updateContact() throws Exception {
    // The etag is read first so a changed etag proves the stored contact was rewritten.
    String etag = server.getContact("u1").getString("etag");
    // Only GivenName and the home addresses are set, so FamilyName, the work address and the
    // birthday must keep their old values.
    ResultWriter result = update("Friends", idIs("u1"), set("GivenName", "Anna"), set("HomeEmailAddresses", "h1@x;h2@x"));
    JSONObject stored = server.getContact("u1");
    assertNotEquals(etag, stored.getString("etag"));
    assertEquals("Anna", stored.getJSONArray("names").getJSONObject(0).getString("givenName"));
    assertEquals("Lee", stored.getJSONArray("names").getJSONObject(0).getString("familyName"));
    // "h1@x;h2@x" is split on ';' into two home addresses that replace the old one, and the work
    // address stays after them, giving h1, h2, w.
    assertEquals(List.of("h1@x", "h2@x", "w@x"), values(stored.getJSONArray("emailAddresses"), "value"));
    assertEquals(List.of("home", "home", "work"), values(stored.getJSONArray("emailAddresses"), "type"));
    assertEquals(3, stored.getJSONArray("birthdays").getJSONObject(0).getJSONObject("date").getInt("month"));
    assertEquals(1, result.getRowCount());
    assertEquals("Anna", result.getRows().get(0).get("GivenName"));
    // NickNames and GivenName set together both land on the stored contact.
    update("Friends", idIs("u1"), set("NickNames", "Cee"), set("GivenName", "Cyrus"));
    assertEquals("Cyrus", server.getContact("u1").getJSONArray("names").getJSONObject(0).getString("givenName"));
    assertEquals("Cee", server.getContact("u1").getJSONArray("nicknames").getJSONObject(0).getString("value"));
    // "12-25" has no year, so the stored date holds month 12 and day 25 without a year field, and
    // a SELECT reads it back as "12-25".
    update("Friends", idIs("u2"), set("Birthday", "12-25"));
    JSONObject birthday = server.getContact("u2").getJSONArray("birthdays").getJSONObject(0).getJSONObject("date");
    assertEquals(List.of(12, 25, false), List.of(birthday.getInt("month"), birthday.getInt("day"), birthday.has("year")));
    assertEquals("12-25", ENGINE.query("SELECT * FROM [Friends] WHERE Id = 'u2'")[0].get("Birthday"));

    // A read-only column fails with a fixed message.
    assertEquals("The column FullName is a read-only column",
      assertThrows(SchemaException.class, () -> update("Friends", idIs("u1"), set("FullName", "X"))).getMessage());
    // u3 belongs only to Work, so updating it through the Friends table reports it as nonexistent.
    assertEquals("Contact ID u3 does not exist.",
      assertThrows(SchemaException.class, () -> update("Friends", idIs("u3"), set("GivenName", "X"))).getMessage());
  }

  @Test
  void updateContactGroupIsPut() throws Exception {
    // ClientDataKey and ClientDataValue together become one clientData entry with that key and
    // value, alongside the new name.
    ResultWriter result = update("ContactGroups", idIs("g2"), set("Name", "Colleagues"), set("ClientDataKey", "k"), set("ClientDataValue", "v"));
    assertEquals("Colleagues", server.getGroup("g2").getString("name"));
    JSONObject clientData = server.getGroup("g2").getJSONArray("clientData").getJSONObject(0);
    assertEquals(List.of("k", "v"), List.of(clientData.getString("key"), clientData.getString("value")));
    assertEquals("Colleagues", result.getRows().get(0).get("Name"));
  }

  @Test
  void bulkUpdateReportsEachId() throws Exception {
    // A separate engine keeps this test's temp table and per-row results away from the shared one.
    ProviderEngine engine = new ProviderEngine(Map.of("OAuthAccessToken", "token"));
    DataRecord known = new DataRecord();
    known.put("Id", "u2");
    known.put("GivenName", "Bobby");
    DataRecord unknown = new DataRecord();
    unknown.put("Id", "nope");
    unknown.put("GivenName", "X");
    // Changes#TEMP holds one known and one unknown id, and the SET source query reads from it.
    engine.setTempTable("Changes#TEMP", known, unknown);
    // GivenName has no value expression, so each value comes from the source row, here "Bobby" for
    // u2.
    List<ColumnItem> columns = List.of(new ColumnItem("GivenName", null));
    ParsedStatement source = new ParsedStatement(new SelectStatement("Changes#TEMP", new ArrayList<ColumnItem>(), null), OperationType.SELECT, "SELECT * FROM [Changes#TEMP]");
    SqlCommand command = new SqlCommand(new QueryStatement("Friends", columns, null), OperationType.UPDATE, "", new SetClause(columns, source));
    new ContactBatchUpdater().execute(engine, command, new ExecutionArgs(new ResultWriter(engine, null)));

    // There is one result per source row, in source order. The unknown id gets Success false and
    // "Invalid Id" instead of failing the whole statement, and u2 is still updated.
    List<DataRecord> results = engine.getResults();
    assertEquals(2, results.size());
    assertEquals(List.of("u2", "true"), List.of(results.get(0).get("Id"), results.get(0).get("Success")));
    assertEquals(List.of("nope", "false", "Invalid Id"), List.of(results.get(1).get("Id"), results.get(1).get("Success"), results.get(1).get("ErrorMessage")));
    JSONObject name = server.getContact("u2").getJSONArray("names").getJSONObject(0);
    // Only GivenName changes, and FamilyName keeps "Stone".
    assertEquals(List.of("Bobby", "Stone"), List.of(name.getString("givenName"), name.getString("familyName")));
  }

  @Test
  void deleteOneByIdsAndBulk() throws Exception {
    // One id deletes one contact and reports a row count of 1.
    assertEquals(1, delete("Friends", idIs("d1"), null).getRowCount());
    assertNull(server.getContact("d1"));

    ExpressionList ids = new ExpressionList(new LiteralExpression("d2"), new LiteralExpression("d3"), new LiteralExpression("d4"));
    // An IN list of three ids deletes all three and reports 3.
    assertEquals(3, delete("Friends", new PredicateExpression(new ColumnReference("Id"), "IN", ids), null).getRowCount());
    assertFalse(server.contactIds().contains("d2") || server.contactIds().contains("d3") || server.contactIds().contains("d4"));

    // Passing a source query asks for a bulk delete, which the Friends table rejects with this
    // code and message.
    SchemaException e = assertThrows(SchemaException.class, () -> delete("Friends", null, new QueryStatement("Gone#TEMP", new ArrayList<ColumnItem>(), null)));
    assertEquals(327682, e.getCode());
    assertEquals("The table Friends does not support bulk Delete", e.getMessage());
  }

  @Test
  void insertIntoGroupTable() throws Exception {
    // FamilyName is listed without a value, beside GivenName and a home address.
    QueryStatement statement = new QueryStatement("Club", List.of(new ColumnItem("FamilyName", null), set("GivenName", "Zed"), set("HomeEmailAddresses", "z@x")), null);
    TableInfo table = ProviderUtil.getTableInfo(ENGINE, "Club", true);
    TableSchema schema = ProviderUtil.getSchema(ENGINE, "Club");
    // Criteria are prepared for an INSERT: table properties, then sort order, then filters, whose
    // results feed the body and the path below.
    ContactsCriteriaBuilder builder = new ContactsCriteriaBuilder(statement, schema);
    builder.setProperties(table);
    builder.setSortOrder(OperationType.INSERT);
    builder.buildFilters();
    ResultWriter writer = new ResultWriter(ENGINE, null);
    // The membership body comes from the statement, the filters keyed by lower-cased name, the
    // table and the schema. sendRequest sends it to the filter path using the table's
    // other:insertIdAttr property.
    String body = ContactRequests.buildMembershipBody(ENGINE, writer, new ParsedStatement(statement, OperationType.INSERT), builder.getFiltersByLowerName(), table, schema);
    ContactRequests.sendRequest(ENGINE, writer, builder.getFilterString(), body, table.getProperty("other:insertIdAttr"));

    // The contact then appears in Club with its name and address, so one insert both created it
    // and added it to the group.
    assertEquals("true", writer.getRows().get(0).get("Success"));
    DataRecord[] members = ENGINE.query("SELECT * FROM [Club]");
    assertEquals(1, members.length);
    assertEquals(List.of("Zed", "z@x"), List.of(members[0].get("GivenName"), members[0].get("HomeEmailAddresses")));
  }
}
