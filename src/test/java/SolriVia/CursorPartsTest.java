/*
 * Tests two cursor parts: ColumnReader, which reads a value from a RowSource by column ordinal and
 * row, and ForwardingCursor, which passes positioning calls to a wrapped PositionedCursor and
 * returns its answers.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CursorPartsTest {

	@Test
	void columnReaderReadsAtTheColumnOrdinal() throws Exception {
		RowSource rows = (column, row) -> column + ":" + row;
		// The reader asks for column 3, the ColumnInfo's ordinal and not the 7 given to the
		// reader, at row 1, giving "3:1".
		assertEquals("3:1", new ColumnReader(new ColumnInfo(3, new ColumnInfo("c", "c")), 7).read(rows, 1));
	}

	@Test
	void forwardingCursorPassesEveryPositioningCall() throws Exception {
		List<String> calls = new ArrayList<String>();
		// The proxy records each call with its arguments and answers 4 for int results and true
		// otherwise. Each returned value and the call list therefore show that the call reached
		// the wrapped cursor unchanged and in order.
		Object wrapped = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PositionedCursor.class, RowSource.class},
				(proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return method.getReturnType() == int.class ? (Object) 4 : (Object) Boolean.TRUE;
				});
		ForwardingCursor cursor = new ForwardingCursor((PositionedCursor) wrapped, 100);
		assertTrue(cursor.moveToPosition(2));
		cursor.setPosition(3);
		assertEquals(4, cursor.getPosition());
		assertEquals(4, cursor.getCount());
		assertTrue(cursor.isAfterLast());
		assertTrue(cursor.isBeforeFirst());
		assertEquals(List.of("moveToPosition[2]", "setPosition[3]", "getPosition", "getCount", "isAfterLast", "isBeforeFirst"), calls);
	}
}
