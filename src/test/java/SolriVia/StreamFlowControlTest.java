package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StreamFlowControlTest {
    final List<Long> updates = new ArrayList<>();
    // connection: limit 10000, window 1500, threshold 550, no growth of its own
    final qaa connection = new qaa((pending, id) -> updates.add(id), 10_000, 1500, 550, 0);

    @Test
    void receivedDataChargesStreamAndConnection() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 100);
        stream.a(400);
        assertTrue(updates.isEmpty());
        assertFalse(connection.G().e());
        stream.a(200);
        assertEquals(List.of(4L), updates);
        assertTrue(connection.G().e());
        stream.a();
        assertFalse(stream.e());
    }

    @Test
    void sendWindowIsTheSmallerOfStreamAndConnection() {
        StreamFlowControl first = new StreamFlowControl(connection, 0, 1000, 500, 100);
        StreamFlowControl second = new StreamFlowControl(connection, 4, 1000, 500, 100);
        first.d(800);
        assertEquals(200, first.d());
        assertEquals(700, second.d());
    }

    @Test
    void suspendedStreamNeverAsks() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 100);
        stream.setSuspended(true);
        stream.a(900);
        assertTrue(updates.isEmpty());
        assertEquals(0, stream.a());
    }

    @Test
    void grownStreamWindowRaisesConnectionWindow() {
        StreamFlowControl stream = new StreamFlowControl(connection, 4, 1000, 500, 300);
        stream.a(600);
        assertEquals(1000, stream.a());
        assertEquals(1500, connection.G().a());
        stream.a(800);
        assertEquals(2000, stream.a());
        assertEquals(3000, connection.G().a());
    }
}
