/*
 * Tests MessageAttributes.config, which reads a setting when given a bare name and writes it when
 * given "Name=value", and tests its report methods, which forward to a MessageListener. One
 * setting is also mirrored into a private secondaryConfig that is reached by reflection. A name
 * this class does not know goes to the base class, which either answers it or throws. reset()
 * restores the defaults.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MessageAttributesTest {
    @Test
    void optionsByName() throws Exception {
        MessageAttributes attrs = new MessageAttributes(null, null);
        // IncludeHeaders reads back capitalised, as "True" or "False", while ContentIdWithBrackets
        // and RequireSignature echo the lower-case text that was written.
        assertEquals("True", attrs.config("IncludeHeaders"));
        attrs.config("ContentIdWithBrackets=true");
        attrs.config("RequireSignature=true");
        attrs.config("IncludeHeaders=false");
        attrs.config("PostToFile=/tmp/out.msg");
        assertEquals("true", attrs.config("ContentIdWithBrackets"));
        // Setting ContentIdWithBrackets must also reach the private secondaryConfig, which is read
        // here through reflection.
        Field secondary = MessageAttributes.class.getDeclaredField("secondaryConfig");
        secondary.setAccessible(true);
        assertTrue(((MessageConfig)secondary.get(attrs)).getContentIdWithBrackets());
        assertEquals("true", attrs.config("RequireSignature"));
        assertEquals("False", attrs.config("IncludeHeaders"));
        assertEquals("/tmp/out.msg", attrs.config("PostToFile"));

        // what is written by name reads back under the same name
        attrs.config("FreeFormTextAttribute=note");
        attrs.config("AuthScheme=Basic");
        assertEquals("note", attrs.config("FreeFormTextAttribute"));
        assertEquals("Basic", attrs.config("AuthScheme"));

        // names MessageAttributes does not handle reach the base class
        assertEquals("60", attrs.config("Timeout"));
        assertThrows(DecodeException.class, () -> attrs.config("NoSuchOption"));

        attrs.config("UseSignerCert=false");
        // reset restores the defaults of the options set above and also of UseSignerCert, which
        // was set to false just before.
        attrs.reset();
        assertNull(attrs.config("PostToFile"));
        assertEquals("True", attrs.config("IncludeHeaders"));
        assertEquals("false", attrs.config("RequireSignature"));
        assertEquals("true", attrs.config("UseSignerCert"));
    }

    @Test
    void eventsReachListenerConfig() {
        List<String> calls = new ArrayList<>();
        // The proxy records each listener call as its method name joined to its first argument.
        MessageListener listener = (MessageListener)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MessageListener.class}, (p, m, a) -> {
                    calls.add(m.getName() + a[0]);
                    return null;
                });
        MessageAttributes attrs = new MessageAttributes(listener, null);
        attrs.reportError(5, "bad");
        // With sessionInfo still null this message is forwarded; once sessionInfo is set, the next
        // reportMessage is not, so only "reportMessaget" appears in calls.
        attrs.reportMessage("t", "s", "a", "d", "f", false);
        attrs.sessionInfo = new Object();
        attrs.reportMessage("u", "s", "a", "d", "f", false);
        attrs.reportText("x");
        assertEquals(List.of("reportError5", "reportMessaget", "reportTextx"), calls);

        // A listener object that is not a MessageListener must not cause an exception.
        new MessageAttributes(new Object(), null).reportError(5, "bad");
    }
}
