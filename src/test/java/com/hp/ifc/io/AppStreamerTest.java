/*
 * Tests how values are written and read back through AppMemoryStream, AppDataStream and
 * AppStreamer. The first test writes a mixed list of values and then a nested persistable, and
 * reads them back in the same order. The second test covers strings, null and long arrays over
 * byte streams, and the errors for a short stream and an unwritable object. The third test expects
 * a serialized object of another library to be refused on reading.
 */
package com.hp.ifc.io;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/* Typed values and persistable objects written and read back the way the info classes and ITP do; serialized objects only of the JDK's and this program's classes */
class AppStreamerTest {

	/**
	 * A persistable whose value can itself be a Param, so one call to writeValue stores a nested
	 * tree.
	 */
	public static class Param implements IAppPersistable {
		String name;
		AppOID attribute;
		Object value;

		public Param() {
		}

		Param(String name, AppOID attribute, Object value) {
			this.name = name;
			this.attribute = attribute;
			this.value = value;
		}

		/**
		 * Reads back in exactly the order that save writes: the name, then the OID, then the
		 * value.
		 */
		public void load(IAppDataStream stream) {
			name = AppStreamer.readUTF(stream);
			attribute = AppStreamer.readOID(stream);
			value = AppStreamer.readValue(stream);
		}

		public void save(IAppDataStream stream) {
			AppStreamer.writeUTF(stream, name);
			AppStreamer.writeOID(stream, attribute);
			AppStreamer.writeValue(stream, value);
		}
	}

	@Test
	void valuesSurviveTheRoundTrip() {
		Vector vector = new Vector();
		vector.addElement(new AppOID(42));
		vector.addElement(null);
		Hashtable table = new Hashtable();
		table.put("key", new long[] {1, 2});
		// Covers null, every boxed primitive, arrays, an OID, a Date, collections that hold null
		// or arrays, a String array with a null, and an exception.
		Object[] values = {null, "text", 7, 8L, (short) 9, (byte) 10, true, 1.5d, 2.5f, 'c',
			new byte[] {1, 2}, new int[] {3}, new AppOID(104L), new Date(5000L), vector, table,
			new String[] {"a", null}, new IllegalStateException("failed")};

		AppMemoryStream out = new AppMemoryStream();
		for (Object value : values)
			out.writeObject(value);
		AppStreamer.writeValue(out, new Param[] {new Param("p", null, new Param("inner", new AppOID(3), 4L))});

		AppMemoryStream in = new AppMemoryStream(out.toByteArray());
		for (Object value : values) {
			Object read = in.readObject();
			// Exceptions and Hashtables are compared by content here, because their equals would
			// compare the exception or the long[] by identity and fail after a round trip.
			if (value instanceof Throwable)
				assertEquals("failed", ((IllegalStateException) read).getMessage());
			else if (value instanceof Hashtable)
				assertArrayEquals(new long[] {1, 2}, (long[]) ((Hashtable) read).get("key"));
			else
				assertTrue(java.util.Objects.deepEquals(value, read), "value " + value);
			// The class check makes sure that 7 comes back as an Integer and not as a Long, and
			// likewise for the other values.
			if (value != null)
				assertSame(value.getClass(), read.getClass());
		}
		// The Param array was written after the plain values, so it is read only after all of
		// them.
		Param[] params = (Param[]) AppStreamer.readValue(in);
		assertNull(params[0].attribute);
		Param inner = (Param) params[0].value;
		assertEquals("inner", inner.name);
		assertTrue(inner.attribute.equals(3L));
		assertEquals(4L, inner.value);
	}

	@Test
	void dataStreamOverByteStreamsAndItsFailures() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AppDataStream out = new AppDataStream(bytes);
		out.writeString("ITP/1.0");
		out.writeString(null);
		out.writeLongs(new long[] {1, -1});
		out.flush();

		AppDataStream in = new AppDataStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("ITP/1.0", in.readString());
		assertNull(in.readString());
		assertArrayEquals(new long[] {1, -1}, in.readLongs(2));
		// a stream that ends early reports an unchecked AppStreamException
		assertThrows(AppStreamException.class, in::readInt);
		// A plain Object cannot be serialized, so writing it fails with the same unchecked
		// exception.
		assertThrows(AppStreamException.class, () -> out.writeObject(new Object()));
	}

	@Test
	void aSerializedObjectOfAnotherLibraryIsNotRead() {
		AppMemoryStream out = new AppMemoryStream();
		AppStreamer.writeValue(out, new RGB(1, 2, 3));
		assertThrows(AppStreamException.class, () -> AppStreamer.readValue(new AppMemoryStream(out.toByteArray())));
	}
}
