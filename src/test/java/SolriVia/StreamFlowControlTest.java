/*
 * Tests StreamFlowControl against a shared ConnectionFlowControl. Received bytes count against
 * both the stream and the connection, and the connection's callback receives the stream id when an
 * update falls due. A stream's send window is capped by what the connection has left. A suspended
 * stream never asks for more. Growth of a stream's window also raises the connection's window.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StreamFlowControlTest {
    /**
     * Stream ids passed to the connection's callback, in call order.
     */
    final List<Long> updates = new ArrayList<>();
    // connection: limit 10000, window 1500, threshold 550, no growth of its own
    final ConnectionFlowControl connection = new ConnectionFlowControl((pending, id) -> updates.add(id), 10_000, 1500, 550, 0);

    @Test
    void receivedDataChargesStreamAndConnection() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 100);
        stream.addReceived(400);
        assertTrue(updates.isEmpty());
        assertFalse(connection.getConnectionWindow().shouldUpdate());
        stream.addReceived(200);
        // The second batch brings the total to 600, past the connection threshold of 550, so the
        // callback fires with stream id 4.
        assertEquals(List.of(4L), updates);
        assertTrue(connection.getConnectionWindow().shouldUpdate());
        stream.update();
        assertFalse(stream.shouldUpdate());
    }

    @Test
    void sendWindowIsTheSmallerOfStreamAndConnection() {
        StreamFlowControl first = new StreamFlowControl(connection, 0, 1000, 500, 100);
        StreamFlowControl second = new StreamFlowControl(connection, 4, 1000, 500, 100);
        first.addSent(800);
        // Sending 800 on stream 0 leaves it 1000 - 800 = 200 and leaves the connection 1500 - 800
        // = 700, which caps stream 4 below its own 1000.
        assertEquals(200, first.getSendWindow());
        assertEquals(700, second.getSendWindow());
    }

    @Test
    void suspendedStreamNeverAsks() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 100);
        stream.setSuspended(true);
        stream.addReceived(900);
        assertTrue(updates.isEmpty());
        // Even after 900 bytes received, a suspended stream's update returns 0 and the callback is
        // never called.
        assertEquals(0, stream.update());
    }

    @Test
    void grownStreamWindowRaisesConnectionWindow() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 300);
        stream.addReceived(600);
        // After 600 received, the stream's update returns 1000 and the connection's 1500; after
        // 800 more they become 2000 and 3000.
        assertEquals(1000, stream.update());
        assertEquals(1500, connection.getConnectionWindow().update());
        stream.addReceived(800);
        assertEquals(2000, stream.update());
        assertEquals(3000, connection.getConnectionWindow().update());
    }
}
