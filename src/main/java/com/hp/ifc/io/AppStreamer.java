/*
 * Converts values to and from an IAppDataStream, where each write method has a matching read
 * method that must be called in the same order. writeValue picks a tag by testing the value's
 * class in a fixed order, writes the tag with writeInt and then the data. readValue switches on
 * that tag and rebuilds the object, recursing for Vector, Hashtable and array elements. Class
 * names written for persistable objects and arrays are resolved again through classForName on
 * reading, and serialized blocks pass through the shared filter.
 */
package com.hp.ifc.io;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers that read and write ids, strings and typed values on an
 * IAppDataStream. A value is written as a one-byte type tag followed by its
 * data, so readValue returns an object of the same class (arrays keep their
 * component type). IAppPersistable objects are written as class name plus
 * save(); other Serializable objects go through Java serialization, which
 * reads only classes of the JDK and of this program.
 */
public final class AppStreamer
{
	/**
	 * These tag values are what stored streams contain, so changing one makes data written earlier
	 * read back as another type or fail with "Unknown value type".
	 */
	private static final int NULL = 0;
	private static final int STRING = 1;
	private static final int INTEGER = 2;
	private static final int LONG = 3;
	private static final int SHORT = 4;
	private static final int BYTE = 5;
	private static final int BOOLEAN = 6;
	private static final int DOUBLE = 7;
	private static final int FLOAT = 8;
	private static final int CHARACTER = 9;
	private static final int BYTES = 10;
	private static final int LONGS = 11;
	private static final int INTS = 12;
	private static final int OID = 13;
	private static final int DATE = 14;
	private static final int VECTOR = 15;
	private static final int HASHTABLE = 16;
	private static final int ARRAY = 17;
	private static final int PERSISTABLE = 18;
	private static final int SERIALIZED = 19;

	/**
	 * Patterns are tried in order: class names under java. or com.hp. are allowed, and the final
	 * !* rejects every other class in the serialized graph. ObjectInputStream reports a rejection
	 * as an InvalidClassException, an IOException, which deserialize turns into an
	 * AppStreamException.
	 */
	private static final ObjectInputFilter SERIALIZABLE = ObjectInputFilter.Config.createFilter("java.**;com.hp.**;!*");

	private AppStreamer()
	{
	}

	/**
	 * Reads an id written by writeOID: a bare long, 0 for null.
	 */
	public static AppOID readOID(IAppDataStream stream)
	{
		// 0 stands for null, so an id whose long value is 0 reads back as null.
		long id = stream.readLong();
		return id == 0 ? null : AppOIDPool.getOID(id);
	}

	public static void writeOID(IAppDataStream stream, AppOID oid)
	{
		stream.writeLong(oid == null ? 0 : oid.longValue());
	}

	public static String readString(IAppDataStream stream)
	{
		return stream.readString();
	}

	public static void writeString(IAppDataStream stream, String value)
	{
		stream.writeString(value);
	}

	/**
	 * Reads a string written by writeUTF; null stays null.
	 */
	public static String readUTF(IAppDataStream stream)
	{
		// The flag written by writeUTF tells null apart from an empty string, since only a
		// non-null value carries UTF data.
		if (!stream.readBoolean())
			return null;
		return stream.readUTF();
	}

	public static void writeUTF(IAppDataStream stream, String value)
	{
		stream.writeBoolean(value != null);
		if (value != null)
			stream.writeUTF(value);
	}

	/**
	 * Writes a typed value: null, a String, a boxed primitive, byte[], long[],
	 * int[], AppOID, Date, Vector, Hashtable, an array of such values, an
	 * IAppPersistable or, as the last resort, a Serializable object.
	 */
	public static void writeValue(IAppDataStream stream, Object value)
	{
		// The branch order decides the tag: a value that passes more than one test, such as an
		// IAppPersistable that is also Serializable, gets the first tag that fits.
		if (value == null)
			stream.writeInt(NULL);
		else if (value instanceof String)
		{
			stream.writeInt(STRING);
			stream.writeString((String) value);
		}
		else if (value instanceof Integer)
		{
			stream.writeInt(INTEGER);
			stream.writeInt(((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			stream.writeInt(LONG);
			stream.writeLong(((Long) value).longValue());
		}
		else if (value instanceof Short)
		{
			stream.writeInt(SHORT);
			// Short, Byte and Character are widened to int here and narrowed back by casts in
			// readValue; for example (short) -2 is written as the int -2 and read back as (short)
			// -2.
			stream.writeInt(((Short) value).shortValue());
		}
		else if (value instanceof Byte)
		{
			stream.writeInt(BYTE);
			stream.writeInt(((Byte) value).byteValue());
		}
		else if (value instanceof Boolean)
		{
			stream.writeInt(BOOLEAN);
			stream.writeBoolean(((Boolean) value).booleanValue());
		}
		else if (value instanceof Double)
		{
			stream.writeInt(DOUBLE);
			stream.writeDouble(((Double) value).doubleValue());
		}
		else if (value instanceof Float)
		{
			stream.writeInt(FLOAT);
			// Writing the raw bits keeps the exact float, NaN bit patterns included, and readValue
			// rebuilds it with intBitsToFloat.
			stream.writeInt(Float.floatToIntBits(((Float) value).floatValue()));
		}
		else if (value instanceof Character)
		{
			stream.writeInt(CHARACTER);
			stream.writeInt(((Character) value).charValue());
		}
		else if (value instanceof byte[])
		{
			byte[] bytes = (byte[]) value;
			stream.writeInt(BYTES);
			// The length comes before the data so that readValue knows how many bytes to take; an
			// empty array writes just 0.
			stream.writeInt(bytes.length);
			stream.writeBytes(bytes);
		}
		else if (value instanceof long[])
		{
			long[] longs = (long[]) value;
			stream.writeInt(LONGS);
			stream.writeInt(longs.length);
			for (int i = 0; i < longs.length; i++)
				stream.writeLong(longs[i]);
		}
		else if (value instanceof int[])
		{
			int[] ints = (int[]) value;
			stream.writeInt(INTS);
			stream.writeInt(ints.length);
			for (int i = 0; i < ints.length; i++)
				stream.writeInt(ints[i]);
		}
		else if (value instanceof AppOID)
		{
			stream.writeInt(OID);
			stream.writeLong(((AppOID) value).longValue());
		}
		else if (value.getClass() == Date.class)
		{
			// Only an exact Date gets this tag; because Date is Serializable, a subclass skips
			// this branch and is written as PERSISTABLE or SERIALIZED.
			stream.writeInt(DATE);
			stream.writeLong(((Date) value).getTime());
		}
		else if (value instanceof IAppPersistable)
		{
			stream.writeInt(PERSISTABLE);
			// The class name goes first so readValue can create an empty instance before calling
			// load, which must read exactly what save wrote, because the next value follows
			// directly.
			stream.writeString(value.getClass().getName());
			((IAppPersistable) value).save(stream);
		}
		else if (value.getClass() == Vector.class)
		{
			// As with Date, only an exact Vector or Hashtable takes these branches; each element
			// carries its own tag, so elements may be of any type writeValue accepts.
			Vector vector = (Vector) value;
			stream.writeInt(VECTOR);
			stream.writeInt(vector.size());
			for (int i = 0; i < vector.size(); i++)
				writeValue(stream, vector.elementAt(i));
		}
		else if (value.getClass() == Hashtable.class)
		{
			Hashtable table = (Hashtable) value;
			stream.writeInt(HASHTABLE);
			stream.writeInt(table.size());
			// Entries go out in the order keys() returns them; readValue puts them into a new
			// Hashtable, so the pairs come back but not their order.
			for (Enumeration keys = table.keys(); keys.hasMoreElements(); )
			{
				Object key = keys.nextElement();
				writeValue(stream, key);
				writeValue(stream, table.get(key));
			}
		}
		else if (value instanceof Object[])
		{
			Object[] array = (Object[]) value;
			stream.writeInt(ARRAY);
			// For a String[] the name written is java.lang.String; for an Object[][] it is the
			// array class name [Ljava.lang.Object;, which Class.forName also accepts, so nested
			// arrays keep their type.
			stream.writeString(value.getClass().getComponentType().getName());
			stream.writeInt(array.length);
			for (int i = 0; i < array.length; i++)
				writeValue(stream, array[i]);
		}
		else if (value instanceof Serializable)
		{
			// Any other Serializable value lands here, including primitive arrays other than
			// byte[], long[] and int[]; the length prefix lets the reader take the whole block
			// before deserializing.
			stream.writeInt(SERIALIZED);
			byte[] bytes = serialize(value);
			stream.writeInt(bytes.length);
			stream.writeBytes(bytes);
		}
		else
			throw new AppStreamException("Cannot stream an object of class " + value.getClass().getName());
	}

	/**
	 * Reads a value written by writeValue.
	 */
	public static Object readValue(IAppDataStream stream)
	{
		// Read with readInt to match the writeInt that wrote every tag.
		int type = stream.readInt();
		switch (type)
		{
			case NULL:
				return null;
			case STRING:
				return stream.readString();
			case INTEGER:
				return Integer.valueOf(stream.readInt());
			case LONG:
				return Long.valueOf(stream.readLong());
			case SHORT:
				return Short.valueOf((short) stream.readInt());
			case BYTE:
				return Byte.valueOf((byte) stream.readInt());
			case BOOLEAN:
				return Boolean.valueOf(stream.readBoolean());
			case DOUBLE:
				return Double.valueOf(stream.readDouble());
			case FLOAT:
				return Float.valueOf(Float.intBitsToFloat(stream.readInt()));
			case CHARACTER:
				return Character.valueOf((char) stream.readInt());
			case BYTES:
				return stream.readBytes(stream.readInt());
			case LONGS:
			{
				// The count read first sizes the array, so it must match the number of longs that
				// follow.
				long[] longs = new long[stream.readInt()];
				for (int i = 0; i < longs.length; i++)
					longs[i] = stream.readLong();
				return longs;
			}
			case INTS:
			{
				int[] ints = new int[stream.readInt()];
				for (int i = 0; i < ints.length; i++)
					ints[i] = stream.readInt();
				return ints;
			}
			case OID:
				return AppOIDPool.getOID(stream.readLong());
			case DATE:
				return new Date(stream.readLong());
			case PERSISTABLE:
			{
				// The cast relies on writeValue having written only names of IAppPersistable
				// classes under this tag.
				IAppPersistable object = (IAppPersistable) newInstance(stream.readString());
				object.load(stream);
				return object;
			}
			case VECTOR:
			{
				int size = stream.readInt();
				Vector vector = new Vector(size);
				for (int i = 0; i < size; i++)
					vector.addElement(readValue(stream));
				return vector;
			}
			case HASHTABLE:
			{
				int size = stream.readInt();
				Hashtable table = new Hashtable();
				for (int i = 0; i < size; i++)
				{
					Object key = readValue(stream);
					// The key is read first to match the key-then-value order in writeValue.
					table.put(key, readValue(stream));
				}
				return table;
			}
			case ARRAY:
			{
				Class componentType = classForName(stream.readString());
				// The cast to Object[] holds because the component type of an Object[] instance is
				// always a reference type.
				Object[] array = (Object[]) Array.newInstance(componentType, stream.readInt());
				for (int i = 0; i < array.length; i++)
					array[i] = readValue(stream);
				return array;
			}
			case SERIALIZED:
				return deserialize(stream.readBytes(stream.readInt()));
			default:
				throw new AppStreamException("Unknown value type " + type + " in data stream");
		}
	}

	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new AppStreamException("Unknown class in data stream: " + name, e);
		}
	}

	private static Object newInstance(String className)
	{
		try
		{
			// A no-argument constructor is required; setAccessible lets a private or
			// package-private one be used.
			Constructor constructor = classForName(className).getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			// Covers a missing constructor, a constructor that throws and access errors; an
			// unknown class has already been reported by classForName.
			throw new AppStreamException("Cannot create an instance of " + className, e);
		}
	}

	private static byte[] serialize(Object value)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the data the ObjectOutputStream still buffers into the byte array;
			// without it toByteArray could miss the end of the object.
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new AppStreamException("Cannot serialize an object of class " + value.getClass().getName(), e);
		}
	}

	private static Object deserialize(byte[] bytes)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// The filter must be set before readObject, because ObjectInputStream refuses a new
			// filter once reading has begun.
			in.setObjectInputFilter(SERIALIZABLE);
			return in.readObject();
		}
		catch (IOException e)
		{
			throw new AppStreamException("Cannot deserialize an object", e);
		}
		catch (ClassNotFoundException e)
		{
			throw new AppStreamException("Unknown class in serialized data: " + e.getMessage(), e);
		}
	}
}
