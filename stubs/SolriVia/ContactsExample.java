// The example of the contacts provider (it stands in for an application on the engine): starts the
// People API replacement with two contact groups and three contacts, points the Google endpoints
// at it (HttpConnection.BASE_URL_PROPERTY), and runs ContactGroups and the contacts table named
// after one group through the engine stand-in, printing the rows' values.
package SolriVia;

import java.util.Map;

public class ContactsExample {
  public static void main(String[] args) throws Exception {
    PeopleApiServer server = PeopleApiServer.start();
    try {
      server.addGroup("g1", "Friends");
      server.addGroup("g2", "Work");
      server.addContact("c1", PeopleApiServer.person("Ann", "Lee", "1990-12-24", new String[] {"g1"}, "home:ann@example.com"));
      server.addContact("c2", PeopleApiServer.person("Bob", "Stone", null, new String[] {"g1", "g2"}, "work:bob@example.com"));
      server.addContact("c3", PeopleApiServer.person("Cy", "Wu", null, new String[] {"g2"}));
      System.setProperty(HttpConnection.BASE_URL_PROPERTY, server.getBaseUrl());
      ProviderEngine engine = new ProviderEngine(Map.of("OAuthAccessToken", "example-token"));
      for (String sql : new String[] {"SELECT * FROM [ContactGroups]", "SELECT * FROM [Friends]"}) {
        System.out.println(sql);
        for (DataRecord row : engine.query(sql)) {
          StringBuilder line = new StringBuilder(" ");
          for (String column : row.keys()) {
            if (!StringUtil.isEmpty(row.get(column)) && !column.equalsIgnoreCase("ETag"))
              line.append(' ').append(column).append('=').append(row.get(column));
          }
          System.out.println(line);
        }
      }
    }
    finally {
      server.stop();
    }
  }
}
