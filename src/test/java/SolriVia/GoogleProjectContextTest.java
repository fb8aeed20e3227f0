/*
 * Checks that GoogleProjectContext stores settings written as "Name=value" strings and reads them
 * back by bare name, that it forwards flag and log events only to the first of its two listeners,
 * and that a task handed the context runs until complete() is called.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class GoogleProjectContextTest {
    /**
     * Builds a TaskListener proxy whose every method call appends the method name joined to its
     * first argument, so onFlags(3, ...) is recorded as "onFlags3"; every call returns null.
     */
    static TaskListener recorder(List<String> calls) {
        return (TaskListener)Proxy.newProxyInstance(TaskListener.class.getClassLoader(),
                new Class<?>[] {TaskListener.class}, (p, m, a) -> {
                    calls.add(m.getName() + a[0]);
                    return null;
                });
    }

    @Test
    void settingsAndEvents() throws Exception {
        List<String> request = new ArrayList<>();
        List<String> transaction = new ArrayList<>();
        GoogleProjectContext context = new GoogleProjectContext(recorder(request), recorder(transaction));
        assertEquals("", context.config("GoogleProjectId=proj-1"));
        // Only the first '=' splits name from value, so the stored value keeps its own '=' and
        // reads back as "Bearer tok=1".
        context.config("OAuthAuthorization=Bearer tok=1");
        assertEquals("proj-1", context.config("GoogleProjectId"));
        assertEquals("Bearer tok=1", context.config("OAuthAuthorization"));
        assertThrows(SettingException.class, () -> context.config("NoSuchSetting=1"));

        context.notifyFlags(3, 0, new boolean[1]);
        context.notifyEvent(2, "src", "cat", 0L, "user", "text", null);
        // Each event went to the request listener and none to the transaction listener, in the
        // order they were raised.
        assertEquals(List.of("onFlags3", "onLogEntry2"), request);
        assertTrue(transaction.isEmpty());
        // A listener that is not a TaskListener, together with a null flag array, must not raise
        // an exception.
        new GoogleProjectContext(new Object(), null).notifyFlags(3, 0, null);
    }

    @Test
    void requestTaskRunsWhileContextIsOpen() {
        AbstractRequestTask<TaskRequest, Object, TaskResult> task =
                new AbstractRequestTask<TaskRequest, Object, TaskResult>(new ExtensionContext()) { };
        assertFalse(task.isTaskRunning());
        GoogleProjectContext context = new GoogleProjectContext(null, null);
        task.setTask(context);
        assertTrue(task.isTaskRunning());
        // complete() returns a non-null result and also ends the task, so isTaskRunning turns
        // false afterwards.
        assertNotNull(context.complete());
        assertFalse(task.isTaskRunning());
    }
}
