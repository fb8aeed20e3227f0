// Stands in for the Google People API v1 server (https://people.googleapis.com/v1/): a small in-memory
// replacement on a loopback port that answers the contact and contact group calls the provider makes,
// with the API's JSON shapes and error bodies, only from the data it holds.
package SolriVia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleApiServer {

  /** The person fields people/{id}:updateContact and people:batchUpdateContacts may replace. */
  private static final Set<String> UPDATABLE = new HashSet<String>(Arrays.asList("addresses", "biographies",
      "birthdays", "calendarUrls", "clientData", "emailAddresses", "events", "externalIds", "genders", "imClients",
      "interests", "locales", "locations", "memberships", "miscKeywords", "names", "nicknames", "occupations",
      "organizations", "phoneNumbers", "relations", "sipAddresses", "urls", "userDefined"));

  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  // id (the part after '/') -> stored resource, in the order added
  private final Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();
  private final Map<String, JSONObject> otherContacts = new LinkedHashMap<String, JSONObject>();
  private final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();

  private PeopleApiServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
  }

  /** Starts a server on a free loopback port. */
  public static PeopleApiServer start() throws IOException {
    PeopleApiServer s = new PeopleApiServer();
    s.server.start();
    return s;
  }

  /** The base URL that stands for https://people.googleapis.com/, e.g. http://127.0.0.1:PORT/ */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  // ---- seeding and reading back ----

  /** Adds a user contact group contactGroups/{id} (a new id when id is null); returns a copy. */
  public synchronized JSONObject addGroup(String id, String name) {
    id = id == null ? newId(groups, "") : id;
    groups.put(id, new JSONObject().put("resourceName", "contactGroups/" + id).put("etag", newEtag())
        .put("groupType", "USER_CONTACT_GROUP").put("name", name).put("formattedName", name)
        .put("metadata", new JSONObject().put("updateTime", now())));
    return groupView(id, null, 0);
  }

  /**
   * Adds a contact people/{id} (a new id when id is null) from a People API person object. An etag
   * it carries is kept, else one is made; returns a copy as stored.
   */
  public synchronized JSONObject addContact(String id, JSONObject person) {
    return copy(store(contacts, "people/", id, person, person.optString("etag", null)));
  }

  /** Adds an "other contact" otherContacts/{id}; returns a copy as stored. */
  public synchronized JSONObject addOtherContact(String id, JSONObject person) {
    return copy(store(otherContacts, "otherContacts/", id, person, person.optString("etag", null)));
  }

  /**
   * Builds a person object for addContact: one name, a birthday as yyyy-MM-dd (or null), a membership
   * for each group id (groupIds may be null), and email addresses as "type:value" (e.g. "home:a@x").
   */
  public static JSONObject person(String givenName, String familyName, String birthday, String[] groupIds,
      String... typedEmails) {
    JSONObject p = new JSONObject().put("names", new JSONArray().put(new JSONObject().put("givenName", givenName)
        .put("familyName", familyName).put("displayName", (givenName + " " + familyName).trim())));
    if (birthday != null) {
      String[] d = birthday.split("-");
      p.put("birthdays", new JSONArray().put(new JSONObject().put("date", new JSONObject()
          .put("year", Integer.parseInt(d[0])).put("month", Integer.parseInt(d[1])).put("day", Integer.parseInt(d[2])))));
    }
    for (String g : groupIds == null ? new String[0] : groupIds) {
      p.append("memberships", new JSONObject().put("contactGroupMembership", new JSONObject().put("contactGroupId", g)));
    }
    for (String e : typedEmails) {
      int i = e.indexOf(':');
      p.append("emailAddresses", new JSONObject().put("type", e.substring(0, i)).put("value", e.substring(i + 1)));
    }
    return p;
  }

  /** A copy of the stored contact, or null. */
  public synchronized JSONObject getContact(String id) {
    return contacts.containsKey(id) ? copy(contacts.get(id)) : null;
  }

  /** A copy of the stored group with its memberCount and member names, or null. */
  public synchronized JSONObject getGroup(String id) {
    return groups.containsKey(id) ? groupView(id, null, Integer.MAX_VALUE) : null;
  }

  /** The ids of the stored contacts, in the order they were added. */
  public synchronized List<String> contactIds() {
    return new ArrayList<String>(contacts.keySet());
  }

  // ---- HTTP ----

  /** An API error, answered as {"error":{"code","message","status"}}. */
  private static class ApiError extends Exception {
    final int code;
    final String status;

    ApiError(int code, String status, String message) {
      super(message);
      this.code = code;
      this.status = status;
    }
  }

  private static ApiError notFound(String name) {
    return new ApiError(404, "NOT_FOUND", "Requested entity was not found: " + name);
  }

  private static ApiError invalid(String message) {
    return new ApiError(400, "INVALID_ARGUMENT", message);
  }

  private void handle(HttpExchange ex) throws IOException {
    JSONObject answer = null;
    ApiError failure = null;
    try {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      // Any non-empty bearer token passes here; the People API answers 401 UNAUTHENTICATED for a
      // token it cannot verify or that has expired.
      if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
        throw new ApiError(401, "UNAUTHENTICATED",
            "Request is missing required authentication credential. Expected OAuth 2 access token.");
      }
      String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
      method = (method == null ? ex.getRequestMethod() : method).toUpperCase();
      String path = ex.getRequestURI().getPath();
      String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
      JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
      synchronized (this) {
        answer = route(method, path.startsWith("/v1/") ? path.substring(4) : path, params(ex.getRequestURI().getRawQuery()), body);
      }
    } catch (ApiError e) {
      failure = e;
    } catch (JSONException e) {
      failure = invalid("Invalid JSON payload received. " + e.getMessage());
    } catch (IllegalArgumentException e) {
      failure = invalid("Invalid value: " + e.getMessage());
    } catch (RuntimeException e) {
      failure = new ApiError(500, "INTERNAL", "Internal error encountered.");
    }
    if (failure != null) {
      answer = new JSONObject().put("error", new JSONObject().put("code", failure.code)
          .put("message", failure.getMessage()).put("status", failure.status));
    }
    byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(failure == null ? 200 : failure.code, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  /** The query parameters; a repeated one (resourceNames) keeps each value. */
  private static Map<String, List<String>> params(String rawQuery) {
    Map<String, List<String>> params = new HashMap<String, List<String>>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int i = pair.indexOf('=');
      if (!pair.isEmpty()) {
        params.computeIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
            k -> new ArrayList<String>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private static String param(Map<String, List<String>> params, String name) {
    List<String> values = params.get(name);
    return values == null ? null : values.get(0);
  }

  private JSONObject route(String method, String path, Map<String, List<String>> q, JSONObject body) throws ApiError {
    switch (method + " " + path) {
      case "GET people/me/connections":
        return page(new ArrayList<JSONObject>(contacts.values()), q, requiredMask(q, "personFields"), 100,
            "connections", "totalPeople", "totalItems");
      case "GET people:batchGet":
        return batchGet(q, "personFields", "people/", contacts, "person");
      case "GET people:searchContacts":
        return search(contacts, q);
      case "POST people:createContact":
        return view(store(contacts, "people/", null, body, null), param(q, "personFields"));
      case "POST people:batchDeleteContacts":
        return batchDelete(body);
      case "POST people:batchUpdateContacts":
        return batchUpdate(body);
      case "GET otherContacts":
        return page(new ArrayList<JSONObject>(otherContacts.values()), q, requiredMask(q, "readMask"), 100,
            "otherContacts", "totalSize");
      case "GET otherContacts:search":
        return search(otherContacts, q);
      // Only groups added here are listed; the People API also lists system groups such as
      // myContacts and starred.
      case "GET contactGroups":
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (String id : groups.keySet()) {
          all.add(groupView(id, null, 0));
        }
        return page(all, q, param(q, "groupFields"), 30, "contactGroups", "totalItems");
      case "POST contactGroups":
        return createGroup(body);
      case "GET contactGroups:batchGet":
        return batchGet(q, "groupFields", "contactGroups/", groups, "contactGroup");
      default:
        break;
    }
    if (path.matches("contactGroups/[^/:]+")) {
      String id = path.substring(14);
      if (!groups.containsKey(id)) {
        throw notFound(path);
      }
      if (method.equals("GET")) {
        return groupView(id, param(q, "groupFields"), intParam(q, "maxMembers"));
      } else if (method.equals("PUT")) {
        return updateGroup(id, body);
      } else if (method.equals("DELETE")) {
        deleteGroup(id);
        return new JSONObject();
      }
    } else if (path.matches("people/[^/:]+(:[a-zA-Z]+)?")) {
      int colon = path.indexOf(':');
      String id = path.substring(7, colon < 0 ? path.length() : colon);
      String verb = method + " " + (colon < 0 ? "" : path.substring(colon + 1));
      if (verb.equals("GET ")) {
        return view(contact(id), requiredMask(q, "personFields"));
      } else if (verb.equals("PATCH updateContact")) {
        return view(update(contact(id), body, param(q, "updatePersonFields")), param(q, "personFields"));
      } else if (verb.equals("DELETE deleteContact")) {
        contact(id);
        contacts.remove(id);
        return new JSONObject();
      }
    }
    throw new ApiError(404, "NOT_FOUND", "Method not found.");
  }

  // ---- people ----

  private JSONObject contact(String id) throws ApiError {
    JSONObject p = contacts.get(id);
    if (p == null) {
      throw notFound("people/" + id);
    }
    return p;
  }

  /** The id after the collection prefix of a resource name ("people/c1" -> "c1"); a bare id is kept. */
  private static String idOf(String resourceName) {
    return resourceName.substring(resourceName.indexOf('/') + 1);
  }

  /**
   * Stores a person as the API keeps it: resourceName and etag set, each entry of an array field
   * given its metadata source, memberships carrying both group id and resource name, date parts as
   * numbers, and fields sent as "" left out.
   */
  private JSONObject store(Map<String, JSONObject> into, String prefix, String id, JSONObject person, String etag) {
    id = id == null ? newId(into, "c") : id;
    JSONObject p = new JSONObject();
    for (String key : person.keySet()) {
      if (!"".equals(person.get(key)) && !Arrays.asList("resourceName", "etag", "metadata").contains(key)) {
        p.put(key, normalize(key, person.get(key), id));
      }
    }
    p.put("resourceName", prefix + id).put("etag", etag == null ? newEtag() : etag);
    into.put(id, p);
    return p;
  }

  private static Object normalize(String field, Object value, String id) {
    value = copyValue(value);
    JSONArray entries = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    for (int i = 0; i < entries.length(); i++) {
      JSONObject entry = entries.optJSONObject(i);
      if (entry == null) {
        continue;
      }
      if (!entry.has("metadata")) {
        entry.put("metadata", new JSONObject().put("primary", i == 0)
            .put("source", new JSONObject().put("type", "CONTACT").put("id", id)));
      }
      JSONObject m = field.equals("memberships") ? entry.optJSONObject("contactGroupMembership") : null;
      if (m != null) {
        String group = m.has("contactGroupId") ? m.getString("contactGroupId") : idOf(m.getString("contactGroupResourceName"));
        m.put("contactGroupId", group).put("contactGroupResourceName", "contactGroups/" + group);
      }
      for (String dateKey : new String[] {"date", "startDate", "endDate"}) {
        JSONObject date = entry.optJSONObject(dateKey);
        for (String part : date == null ? new String[0] : new String[] {"year", "month", "day"}) {
          if (date.opt(part) instanceof String) {
            date.put(part, Integer.parseInt(date.getString(part).trim()));
          }
        }
      }
    }
    return value;
  }

  /**
   * updateContact: the request person's etag must be the stored one; each field the mask names is
   * replaced by the request's value (cleared when the request has none), the others are kept.
   */
  private JSONObject update(JSONObject stored, JSONObject person, String mask) throws ApiError {
    if (!person.has("etag")) {
      throw invalid("Request must set person.etag or person.metadata.sources.etag for the source that is being updated.");
    }
    if (!person.getString("etag").equals(stored.getString("etag"))) {
      throw new ApiError(400, "FAILED_PRECONDITION",
          "Request person.etag is different than the current person.etag. Clear local cache and get the latest person.");
    }
    List<String> fields = Arrays.asList((mask == null ? "" : mask).replace(" ", "").split(","));
    for (String field : fields) {
      if (!UPDATABLE.contains(field)) {
        throw invalid("Invalid updatePersonFields mask path: \"" + field + "\". Please specify one or more valid paths.");
      }
    }
    for (String field : fields) {
      if (person.has(field) && !"".equals(person.get(field))) {
        stored.put(field, normalize(field, person.get(field), idOf(stored.getString("resourceName"))));
      } else {
        stored.remove(field);
      }
    }
    return stored.put("etag", newEtag());
  }

  /**
   * people:batchGet and contactGroups:batchGet: one response per repeated resourceNames value, with
   * the resource under itemName or a NOT_FOUND status (people also carry an httpStatusCode).
   */
  private JSONObject batchGet(Map<String, List<String>> q, String maskName, String prefix,
      Map<String, JSONObject> from, String itemName) throws ApiError {
    boolean people = from == contacts;
    String mask = people ? requiredMask(q, maskName) : param(q, maskName);
    int maxMembers = intParam(q, "maxMembers");
    JSONArray responses = new JSONArray();
    // Any number of resourceNames is answered here; the People API refuses more than 200 in one
    // batchGet.
    for (String name : q.getOrDefault("resourceNames", new ArrayList<String>())) {
      JSONObject r = new JSONObject().put("requestedResourceName", name);
      String id = idOf(name);
      if (name.startsWith(prefix) && from.containsKey(id)) {
        r.put(itemName, people ? view(from.get(id), mask) : groupView(id, mask, maxMembers)).put("status", new JSONObject());
      } else {
        r.put("status", new JSONObject().put("code", 5).put("message", "Requested entity was not found."));
      }
      if (people) {
        r.put("httpStatusCode", r.has(itemName) ? 200 : 404);
      }
      responses.put(r);
    }
    return new JSONObject().put("responses", responses);
  }

  /** batchDeleteContacts: all the named contacts are deleted, or none when one is missing. */
  private JSONObject batchDelete(JSONObject body) throws ApiError {
    JSONArray names = body.optJSONArray("resourceNames");
    // No upper bound on resourceNames here; the People API deletes at most 500 contacts per call.
    if (names == null || names.isEmpty()) {
      throw invalid("resourceNames must not be empty.");
    }
    for (int i = 0; i < names.length(); i++) {
      contact(idOf(names.getString(i)));
    }
    for (int i = 0; i < names.length(); i++) {
      contacts.remove(idOf(names.getString(i)));
    }
    return new JSONObject();
  }

  /**
   * batchUpdateContacts: "contacts" maps resource names to persons (a map nested as people -> id, as a
   * writer splitting the name at '/' gives it, is read the same); "updateResult" answers each person
   * with its own httpStatusCode.
   */
  private JSONObject batchUpdate(JSONObject body) throws ApiError {
    JSONObject sent = body.optJSONObject("contacts");
    // No upper bound on contacts here; the People API updates at most 200 per call.
    if (sent == null || sent.isEmpty()) {
      throw invalid("contacts must not be empty.");
    }
    Map<String, JSONObject> persons = new LinkedHashMap<String, JSONObject>();
    for (String key : sent.keySet()) {
      JSONObject value = sent.getJSONObject(key);
      if (key.equals("people") && !value.has("etag")) {
        for (String id : value.keySet()) {
          persons.put("people/" + id, value.getJSONObject(id));
        }
      } else {
        persons.put(key, value);
      }
    }
    JSONObject results = new JSONObject();
    for (Map.Entry<String, JSONObject> e : persons.entrySet()) {
      JSONObject r = new JSONObject().put("requestedResourceName", e.getKey());
      try {
        JSONObject p = update(contact(idOf(e.getKey())), e.getValue(), body.optString("updateMask", null));
        r.put("httpStatusCode", 200).put("person", view(p, body.optString("readMask", null)));
      } catch (ApiError err) {
        r.put("httpStatusCode", err.code).put("status", new JSONObject().put("code", err.code == 404 ? 5 : 9)
            .put("message", err.getMessage()));
      }
      results.put(e.getKey(), r);
    }
    return new JSONObject().put("updateResult", results);
  }

  /**
   * searchContacts / otherContacts:search (pageSize up to 30, default 10): a person matches when a word
   * of its names, nicknames, email addresses, phone numbers or organization names starts with the
   * query, case-insensitive.
   */
  private JSONObject search(Map<String, JSONObject> from, Map<String, List<String>> q) throws ApiError {
    String mask = requiredMask(q, "readMask");
    String query = param(q, "query") == null ? "" : param(q, "query").trim().toLowerCase();
    int size = intParam(q, "pageSize") == 0 ? 10 : Math.min(intParam(q, "pageSize"), 30);
    JSONArray results = new JSONArray();
    // Results follow the stored contacts at once; the People API searches a cache that lags behind
    // writes and wants a warmup request with an empty query first.
    for (JSONObject p : from.values()) {
      if (results.length() < size && !query.isEmpty() && matches(p, query)) {
        results.put(new JSONObject().put("person", view(p, mask)));
      }
    }
    return new JSONObject().put("results", results);
  }

  private static boolean matches(JSONObject p, String query) {
    String[][] fields = {{"names", "displayName", "givenName", "familyName", "middleName"}, {"nicknames", "value"},
        {"emailAddresses", "value"}, {"phoneNumbers", "value"}, {"organizations", "name"}};
    for (String[] f : fields) {
      JSONArray entries = p.optJSONArray(f[0]);
      for (int i = 0; entries != null && i < entries.length(); i++) {
        for (int k = 1; k < f.length && entries.optJSONObject(i) != null; k++) {
          String value = entries.getJSONObject(i).optString(f[k]).toLowerCase();
          for (int at = value.indexOf(query); at >= 0; at = value.indexOf(query, at + 1)) {
            if (at == 0 || !Character.isLetterOrDigit(value.charAt(at - 1))) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  // ---- contact groups ----

  /** The group as the API answers it: memberCount from the contacts holding it, up to maxMembers member names. */
  private JSONObject groupView(String id, String mask, int maxMembers) {
    JSONObject g = view(groups.get(id), mask);
    JSONArray members = new JSONArray();
    for (JSONObject p : contacts.values()) {
      if (isMember(p, id)) {
        members.put(p.getString("resourceName"));
      }
    }
    if (members.length() > 0 && (mask == null || Arrays.asList(mask.split(",")).contains("memberCount"))) {
      g.put("memberCount", members.length());
    }
    for (int i = 0; i < members.length() && i < maxMembers; i++) {
      g.append("memberResourceNames", members.get(i));
    }
    return g;
  }

  private static boolean isMember(JSONObject p, String groupId) {
    JSONArray memberships = p.optJSONArray("memberships");
    for (int i = 0; memberships != null && i < memberships.length(); i++) {
      JSONObject m = memberships.getJSONObject(i).optJSONObject("contactGroupMembership");
      if (m != null && groupId.equals(m.optString("contactGroupId"))) {
        return true;
      }
    }
    return false;
  }

  private static String groupName(JSONObject sent) throws ApiError {
    if (sent == null || sent.optString("name").trim().isEmpty()) {
      throw invalid("contactGroup.name must not be empty.");
    }
    return sent.getString("name");
  }

  /** POST contactGroups: {"contactGroup":{"name","clientData"}} gives the new group. */
  private JSONObject createGroup(JSONObject body) throws ApiError {
    JSONObject sent = body.optJSONObject("contactGroup");
    String id = idOf(addGroup(null, groupName(sent)).getString("resourceName"));
    if (sent.has("clientData")) {
      groups.get(id).put("clientData", copyValue(sent.get("clientData")));
    }
    return groupView(id, body.optString("readGroupFields", null), 0);
  }

  /** PUT contactGroups/{id}: name and/or clientData (updateGroupFields, default name); a sent etag must match. */
  private JSONObject updateGroup(String id, JSONObject body) throws ApiError {
    JSONObject sent = body.optJSONObject("contactGroup");
    JSONObject g = groups.get(id);
    if (sent != null && sent.has("etag") && !sent.getString("etag").equals(g.getString("etag"))) {
      throw new ApiError(400, "FAILED_PRECONDITION",
          "Request contactGroup.etag is different than the current contactGroup.etag. Clear local cache and get the latest contact group.");
    }
    for (String field : body.optString("updateGroupFields", "name").replace(" ", "").split(",")) {
      if (field.equals("name")) {
        g.put("name", groupName(sent)).put("formattedName", sent.getString("name"));
      } else if (field.equals("clientData")) {
        g.put("clientData", sent != null && sent.has("clientData") ? copyValue(sent.get("clientData")) : new JSONArray());
      }
    }
    g.put("etag", newEtag()).getJSONObject("metadata").put("updateTime", now());
    return groupView(id, body.optString("readGroupFields", null), 0);
  }

  /** DELETE contactGroups/{id}: its members lose the membership. */
  private void deleteGroup(String id) {
    // A deleteContacts parameter is ignored, so members always stay; the People API deletes them
    // too when it is true.
    groups.remove(id);
    for (JSONObject p : contacts.values()) {
      JSONArray memberships = p.optJSONArray("memberships");
      for (int i = memberships == null ? -1 : memberships.length() - 1; i >= 0; i--) {
        JSONObject m = memberships.getJSONObject(i).optJSONObject("contactGroupMembership");
        if (m != null && id.equals(m.optString("contactGroupId"))) {
          memberships.remove(i);
          p.put("etag", newEtag());
        }
      }
    }
  }

  // ---- shared ----

  /**
   * A list page of pageSize items (the default when 0, at most 1000) from the offset the pageToken
   * carries, with nextPageToken while more remain and the totals under the given names.
   */
  private static JSONObject page(List<JSONObject> all, Map<String, List<String>> q, String mask, int defaultSize,
      String listName, String... totalNames) throws ApiError {
    int size = intParam(q, "pageSize") == 0 ? defaultSize : Math.min(intParam(q, "pageSize"), 1000);
    int from = 0;
    String token = param(q, "pageToken");
    if (token != null && !token.isEmpty()) {
      try {
        from = Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
      } catch (IllegalArgumentException e) {
        from = -1;
      }
      if (from < 0 || from > all.size()) {
        throw invalid("Invalid pageToken.");
      }
    }
    JSONObject out = new JSONObject();
    for (int i = from; i < all.size() && i < from + size; i++) {
      out.append(listName, view(all.get(i), mask));
    }
    if (from + size < all.size()) {
      out.put("nextPageToken", Base64.getUrlEncoder().withoutPadding()
          .encodeToString(String.valueOf(from + size).getBytes(StandardCharsets.UTF_8)));
    }
    for (String total : totalNames) {
      out.put(total, all.size());
    }
    return out;
  }

  /** A non-negative int parameter, 0 when absent. */
  private static int intParam(Map<String, List<String>> q, String name) throws ApiError {
    int value = param(q, name) == null ? 0 : Integer.parseInt(param(q, name).trim());
    if (value < 0) {
      throw invalid("Invalid value for " + name + ": " + value);
    }
    return value;
  }

  private static String requiredMask(Map<String, List<String>> q, String name) throws ApiError {
    String mask = param(q, name);
    if (mask == null || mask.trim().isEmpty()) {
      throw invalid(name + " mask is required. Please specify one or more valid paths.");
    }
    return mask;
  }

  /** A copy holding resourceName, etag, memberResourceNames and the fields the mask names (all when mask is null). */
  private static JSONObject view(JSONObject resource, String mask) {
    if (mask == null) {
      return copy(resource);
    }
    Set<String> keep = new HashSet<String>(Arrays.asList(mask.replace(" ", "").split(",")));
    keep.addAll(Arrays.asList("resourceName", "etag", "memberResourceNames"));
    JSONObject out = new JSONObject();
    for (String key : resource.keySet()) {
      if (keep.contains(key)) {
        out.put(key, copyValue(resource.get(key)));
      }
    }
    return out;
  }

  private static JSONObject copy(JSONObject o) {
    return new JSONObject(o.toString());
  }

  private static Object copyValue(Object value) {
    if (value instanceof JSONObject) {
      return copy((JSONObject) value);
    }
    return value instanceof JSONArray ? new JSONArray(value.toString()) : value;
  }

  /** A new id not in use: a hex number for groups, "c" and a number for people. */
  private String newId(Map<String, JSONObject> in, String prefix) {
    String id;
    do {
      long n = random.nextLong() >>> 1;
      id = prefix.isEmpty() ? Long.toHexString(n) : prefix + n;
    } while (in.containsKey(id));
    return id;
  }

  private static String now() {
    return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
  }

  private String newEtag() {
    byte[] b = new byte[12];
    random.nextBytes(b);
    return "%E" + Base64.getEncoder().encodeToString(b);
  }
}
