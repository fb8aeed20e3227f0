/*
 * Checks the Google Contacts table scripts and metadata, both directly through
 * GoogleContactsSchemas and through ProviderUtil with no engine.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GoogleContactsSchemasTest {

  @Test
  void looksUpScriptsAndMetadata() throws Exception {
    GoogleContactsSchemas schemas = GoogleContactsSchemas.forGoogleContacts();
    assertTrue(schemas.getScript("contactgroups.rsd").contains("<api:info title=\"ContactGroups\""));
    // An unknown script name gives null rather than an exception.
    assertNull(schemas.getScript("NoSuchTable.rsd"));
    assertEquals(6, schemas.getMetadata().size());
    assertTrue(GoogleContactsSchemas.hasTable("GoogleContacts"));
  }

  @Test
  void tableLookUpReadsTheScript() throws Exception {
    // Lookups ignore case: "contactgroups" finds ContactGroups, and "id" finds the Id column.
    TableInfo info = ProviderUtil.getTableInfo(null, "contactgroups", true);
    assertEquals("ContactGroups", info.getResourceType());
    assertEquals("/json;/json/organizations", ProviderUtil.getTableInfo(null, "ContactOrganizations", true).getProperty("other:singlerelativexpath"));
    TableSchema schema = ProviderUtil.getSchema(null, "ContactGroups");
    assertTrue(schema.getColumn("id").isKey() && schema.getColumn("Id").isReadOnly());
    assertEquals(93, schema.getColumn("MetadataUpdatedTime").getDataType());
    assertEquals("maxMembers", schema.getColumn("MaxMembers").getProperty("other:filtername"));
    // getTableInfo with false gives null for an unknown table, whereas getSchema throws with this
    // code.
    assertNull(ProviderUtil.getTableInfo(null, "NoSuchTable", false));
    assertEquals(393220, assertThrows(SchemaException.class, () -> ProviderUtil.getSchema(null, "NoSuchTable")).getCode());
  }
}
