/*
 * Runs ComputeEngineCredentials against a local ComputeMetadataServer and checks the settings
 * written to its config. credentials() starts a server per test and puts its address in the
 * HttpConnection base-URL system property. stop() shuts that server and clears the property after
 * each test, so tests never share a server. One test follows the written settings into a
 * GoogleProjectContext; the other expects a SchemaException and an empty settings list when no
 * token exists.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ComputeEngineCredentialsTest {
    private ComputeMetadataServer server;

    private ComputeEngineCredentials credentials(String projectId, String... accounts) throws Exception {
        server = new ComputeMetadataServer(projectId, accounts);
        System.setProperty(HttpConnection.BASE_URL_PROPERTY, server.start());
        // The transport is a proxy that returns null from every method, so no real transport
        // settings are involved.
        TransportSettings transport = (TransportSettings)Proxy.newProxyInstance(TransportSettings.class.getClassLoader(),
                new Class<?>[] {TransportSettings.class}, (p, m, a) -> null);
        return new ComputeEngineCredentials(transport, "https://www.googleapis.com/auth/contacts");
    }

    @AfterEach
    void stop() {
        server.stop();
        System.clearProperty(HttpConnection.BASE_URL_PROPERTY);
    }

    @Test
    void settingsOfLastAccountApplyToProjectContext() throws Exception {
        ComputeEngineCredentials credentials = credentials("proj-7", "default", "robot@proj-7.iam.gserviceaccount.com");
        credentials.writeConfig();
        // Only the last listed account is issued a token; the "default" account gets none.
        String token = server.issuedToken("robot@proj-7.iam.gserviceaccount.com");
        assertNull(server.issuedToken("default"));
        // Settings come out as "Name=value" strings, the token prefixed with "Bearer ".
        assertEquals(List.of("OAuthAuthorization=Bearer " + token, "GoogleProjectId=proj-7"), credentials.config.getSettings());

        GoogleProjectContext context = new GoogleProjectContext(null, null);
        // Each whole "Name=value" setting given to the context returns an empty string; afterwards
        // the context answers lookups by name with the stored value.
        for (String setting : credentials.config.getSettings())
            assertEquals("", context.config(setting));
        assertEquals("Bearer " + token, context.config("OAuthAuthorization"));
        assertEquals("proj-7", context.config("GoogleProjectId"));
    }

    @Test
    void notFoundIsAnError() throws Exception {
        // no accounts listed: the token of "default/" is not found
        ComputeEngineCredentials credentials = credentials("proj-7");
        assertThrows(SchemaException.class, credentials::writeConfig);
        assertTrue(credentials.config.getSettings().isEmpty());
    }
}
