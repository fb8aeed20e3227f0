/*
 * Runs SELECT statements through a ProviderEngine against a local PeopleApiServer and checks the
 * rows each Google Contacts table returns. The server holds three groups, four connections and two
 * other contacts. The server and ENGINE are shared by all tests. The large-account test starts a
 * second server and points the base-URL property at it, so it must restore the shared server's
 * address in finally for later tests.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT through ContactsPageLoader (run by the engine stand-in) against the People API replacement. */
class ContactsPageLoaderTest {
  private static PeopleApiServer server;
  /**
   * Only an access token is set, so the default page size applies unless an engine sets PageSize.
   */
  private static final ProviderEngine ENGINE = new ProviderEngine(Map.of("OAuthAccessToken", "token"));

  @BeforeAll
  static void start() throws Exception {
    server = PeopleApiServer.start();
    System.setProperty(HttpConnection.BASE_URL_PROPERTY, server.getBaseUrl());
    server.addGroup("g1", "Friends");
    server.addGroup("g2", "Work");
    server.addGroup("g3", "Club");
    // c1 has two home addresses, one work address and a calendar url of custom type "mine".
    server.addContact("c1", PeopleApiServer.person("Ann", "Lee", "1990-12-24", new String[] {"g1"}, "home:a@x", "work:w@x", "home:b@x")
      .put("calendarUrls", new org.json.JSONArray().put(new org.json.JSONObject().put("type", "mine").put("url", "cal:m"))));
    server.addContact("c2", PeopleApiServer.person("Bob", "Stone", null, new String[] {"g1", "g2"}));
    server.addContact("c3", PeopleApiServer.person("Cy", "Wu", null, new String[] {"g2"}));
    // c4 belongs to no group and has two organizations, only the first with a start date.
    server.addContact("c4", PeopleApiServer.person("Di", "Ng", null, null).put("organizations", new org.json.JSONArray()
      .put(new org.json.JSONObject().put("name", "Acme").put("startDate", new org.json.JSONObject().put("year", 2001).put("month", 2).put("day", 3)))
      .put(new org.json.JSONObject().put("name", "Initech"))));
    server.addOtherContact("o1", PeopleApiServer.person("Dana", "Fox", null, null, "other:dana@x"));
    server.addOtherContact("o2", PeopleApiServer.person("Eve", "Hill", null, null));
  }

  @AfterAll
  static void stop() {
    server.stop();
    System.clearProperty(HttpConnection.BASE_URL_PROPERTY);
  }

  /**
   * Reads one column from every row, keeping order and nulls.
   */
  private static List<String> column(DataRecord[] rows, String name) {
    List<String> values = new ArrayList<String>();
    for (DataRecord row : rows)
      values.add(row.get(name));
    return values;
  }

  @Test
  void contactGroups() throws Exception {
    DataRecord[] rows = ENGINE.query("SELECT * FROM [ContactGroups]");
    assertEquals(List.of("g1", "g2", "g3"), column(rows, "Id"));
    assertEquals(List.of("Friends", "Work", "Club"), column(rows, "Name"));
    // g1 and g2 have two members each; g3 has none, and its count is null rather than "0".
    assertEquals(java.util.Arrays.asList("2", "2", null), column(rows, "MemberCount"));
    // Timestamps are shown in UTC as yyyy-MM-dd HH:mm:ss; the expected value is built from the
    // server's own updateTime.
    String updated = server.getGroup("g1").getJSONObject("metadata").getString("updateTime");
    assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.parse(updated)),
      rows[0].get("MetadataUpdatedTime"));
    List<String> ids = column(ENGINE.query("SELECT * FROM [ContactGroups] WHERE Id IN ('g1', 'g3')"), "Id");
    // IN results are sorted before comparing, so their order is not checked.
    assertEquals(List.of("g1", "g3"), ids.stream().sorted().toList());
  }

  @Test
  void groupMembers() throws Exception {
    DataRecord[] rows = ENGINE.query("SELECT * FROM [GroupMembers] WHERE Id = 'g1'");
    // Each member row repeats the group's Id and MemberCount beside the member's ContactId.
    assertEquals(List.of("g1", "g1"), column(rows, "Id"));
    assertEquals(List.of("2", "2"), column(rows, "MemberCount"));
    assertEquals(List.of("c1", "c2"), column(rows, "ContactId"));
    assertEquals("Column Id is required", assertThrows(SchemaException.class, () -> ENGINE.query("SELECT * FROM [GroupMembers]")).getMessage());
  }

  @Test
  void otherContactsSearch() throws Exception {
    DataRecord[] rows = ENGINE.query("SELECT * FROM [OtherContacts] WHERE SearchTerms = 'dana'");
    assertEquals(List.of("o1"), column(rows, "Id"));
    assertEquals("Fox", rows[0].get("FamilyName"));
  }

  @Test
  void peopleConnectionsPageThroughAll() throws Exception {
    assertEquals(List.of("c1", "c2", "c3", "c4"), column(ENGINE.query("SELECT * FROM [PeopleConnectionsInternal]"), "Id"));
    // With PageSize 1 the rows must still come back as the same four contacts, in order.
    ProviderEngine onePerPage = new ProviderEngine(Map.of("OAuthAccessToken", "token", "PageSize", "1"));
    assertEquals(List.of("Ann", "Bob", "Cy", "Di"), column(onePerPage.query("SELECT * FROM [PeopleConnectionsInternal]"), "GivenName"));
  }

  @Test
  void tableNamedAfterGroup() throws Exception {
    DataRecord[] rows = ENGINE.query("SELECT * FROM [Friends]");
    assertEquals(List.of("c1", "c2"), column(rows, "Id"));
    assertEquals("a@x;b@x", rows[0].get("HomeEmailAddresses"));
    assertEquals("w@x", rows[0].get("WorkEmailAddresses"));
    assertEquals("1990-12-24", rows[0].get("Birthday"));
    assertEquals(List.of("mine", "cal:m"), List.of(rows[0].get("CustomCalendarUrlTypes"), rows[0].get("CustomCalendarUrls")));
  }

  @Test
  void groupTableOfALargeAccount() throws Exception {
    PeopleApiServer large = PeopleApiServer.start();
    System.setProperty(HttpConnection.BASE_URL_PROPERTY, large.getBaseUrl());
    try {
      large.addGroup("f", "Friends");
      List<String> friends = new ArrayList<String>();
      for (int i = 1; i <= 106; i++) {
        // Contacts 10, 20 … 100 and 101 to 106 are in Friends: 16 members, some beyond the first
        // 100 contacts.
        boolean friend = i % 10 == 0 || i > 100;
        large.addContact("p" + i, PeopleApiServer.person("P", "" + i, null, friend ? new String[] {"f"} : null));
        if (friend)
          friends.add("p" + i);
      }
      // Every member, past the API's pages of 100 and with another PageSize.
      ProviderEngine fifty = new ProviderEngine(Map.of("OAuthAccessToken", "token", "PageSize", "50"));
      // The preemptive timeout turns a paging loop that never ends into a failure after 20
      // seconds.
      assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> {
        assertEquals(friends, column(ENGINE.query("SELECT * FROM [Friends]"), "Id"));
        assertEquals(friends, column(fifty.query("SELECT * FROM [Friends]"), "Id"));
      });
      // Ids are read through people:batchGet: a member past the first page is found, a non-member is not.
      assertEquals(List.of("p105"), column(ENGINE.query("SELECT * FROM [Friends] WHERE Id IN ('p105', 'p3')"), "Id"));
    } finally {
      System.setProperty(HttpConnection.BASE_URL_PROPERTY, server.getBaseUrl());
      large.stop();
    }
  }

  @Test
  void organizationsOfOneContact() throws Exception {
    // There is one row per organization, each carrying the contact's Id.
    DataRecord[] rows = ENGINE.query("SELECT * FROM [ContactOrganizations] WHERE Id = 'c4'");
    assertEquals(List.of("Acme", "Initech"), column(rows, "Name"));
    assertEquals(List.of("c4", "c4"), column(rows, "Id"));
    // Year 2001, month 2, day 3 is shown as "2001-2-3", without zero padding.
    assertEquals("2001-2-3", rows[0].get("StartDate"));
  }

  @Test
  void apiErrorBecomesSchemaException() {
    // A 404 from the server keeps its status as the exception code and its message as the text.
    SchemaException e = assertThrows(SchemaException.class, () -> ENGINE.query("SELECT * FROM [ContactGroups] WHERE Id = 'missing'"));
    assertEquals(404, e.getCode());
    assertEquals("Requested entity was not found: contactGroups/missing", e.getMessage());
  }

  @Test
  void oauthTokenRequired() {
    // An engine with no settings has no OAuth token, and the query fails with this code.
    SchemaException e = assertThrows(SchemaException.class, () -> new ProviderEngine(Map.of()).query("SELECT * FROM [ContactGroups]"));
    assertEquals(196611, e.getCode());
  }
}
