package com.hp.ifc.util;

import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.wf.AppSession;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Static string, array, date and persistence helpers.
 */
public final class AppUtilities
{
	private AppUtilities()
	{
	}

	/**
	 * Removes the mnemonic markers from a caption: "&amp;File" gives "File",
	 * a doubled "&amp;&amp;" gives one "&amp;".
	 */
	public static String toCaptionWithoutAmpersand(String caption)
	{
		if (caption == null || caption.indexOf('&') < 0)
			return caption;
		StringBuffer result = new StringBuffer(caption.length());
		for (int i = 0; i < caption.length(); i++)
		{
			char c = caption.charAt(i);
			if (c == '&')
			{
				if (i + 1 < caption.length() && caption.charAt(i + 1) == '&')
				{
					result.append('&');
					i++;
				}
			}
			else
				result.append(c);
		}
		return result.toString();
	}

	/**
	 * Replaces every occurrence of find in text by replacement.
	 */
	public static String replace(String text, String find, String replacement, boolean ignoreCase)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		StringBuffer result = new StringBuffer(text.length());
		int start = 0;
		int index = 0;
		while (index <= text.length() - find.length())
		{
			if (text.regionMatches(ignoreCase, index, find, 0, find.length()))
			{
				result.append(text, start, index).append(replacement);
				index += find.length();
				start = index;
			}
			else
				index++;
		}
		return result.append(text.substring(start)).toString();
	}

	/**
	 * Null-safe equality; arrays are compared element by element.
	 */
	public static boolean equals(Object obj1, Object obj2)
	{
		return Objects.deepEquals(obj1, obj2);
	}

	/**
	 * Null-safe comparison of two comparable values of one kind; null comes first.
	 */
	public static int compareTo(Object obj1, Object obj2)
	{
		if (obj1 == null || obj2 == null)
			return (obj1 == null ? 0 : 1) - (obj2 == null ? 0 : 1);
		return ((Comparable) obj1).compareTo(obj2);
	}

	public static boolean stringsEqual(String s1, String s2)
	{
		return (s1 == null ? "" : s1).equals(s2 == null ? "" : s2);
	}

	public static boolean stringsEqualIgnoreCase(String s1, String s2)
	{
		return (s1 == null ? "" : s1).equalsIgnoreCase(s2 == null ? "" : s2);
	}

	/**
	 * Lists the elements: "[a, b, c]".
	 */
	public static String toString(Object[] array)
	{
		if (array == null)
			return "null";
		StringBuffer result = new StringBuffer("[");
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
				result.append(", ");
			result.append(toString(array[i]));
		}
		return result.append(']').toString();
	}

	/**
	 * Returns the value as text; arrays list their elements.
	 */
	public static String toString(Object value)
	{
		if (value instanceof Object[])
			return toString((Object[]) value);
		return String.valueOf(value);
	}

	/**
	 * Turns bytes into a string of one character per byte (0 to 255);
	 * toByteArray(String) is the inverse.
	 */
	public static String toString(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Turns a string of one character per byte back into the bytes; see toString(byte[]).
	 */
	public static byte[] toByteArray(String text)
	{
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) text.charAt(i);
		return bytes;
	}

	public static int getByteSizeUTF8(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8).length;
	}

	public static int hash(int h1, int h2)
	{
		return 31 * h1 + h2;
	}

	public static int hash(int h1, int h2, int h3, int h4)
	{
		return hash(hash(hash(h1, h2), h3), h4);
	}

	public static int hash(int h1, int h2, int h3, int h4, int h5)
	{
		return hash(hash(h1, h2, h3, h4), h5);
	}

	/**
	 * Pads the text on the left with fill up to length characters.
	 */
	public static String prefill(String text, char fill, int length)
	{
		StringBuffer result = new StringBuffer(length);
		for (int i = text.length(); i < length; i++)
			result.append(fill);
		return result.append(text).toString();
	}

	/**
	 * Pads the text on the right with fill up to length characters.
	 */
	public static String postfill(String text, char fill, int length)
	{
		StringBuffer result = new StringBuffer(text);
		while (result.length() < length)
			result.append(fill);
		return result.toString();
	}

	public static String capitalize(String text)
	{
		if (text == null || text.length() == 0)
			return text;
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Capitalizes the first letter of every word of the text.
	 */
	public static String capitalizeAllWords(String text)
	{
		if (text == null)
			return null;
		StringBuffer result = new StringBuffer(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			result.append(wordStart ? Character.toUpperCase(c) : c);
			wordStart = Character.isWhitespace(c);
		}
		return result.toString();
	}

	/**
	 * Removes the mnemonic markers from a text (as toCaptionWithoutAmpersand).
	 */
	public static String removeMnemonic(String text)
	{
		return toCaptionWithoutAmpersand(text);
	}

	/**
	 * Removes the given characters from both ends of the text.
	 */
	public static String trim(String text, String characters)
	{
		int start = 0;
		int end = text.length();
		while (start < end && characters.indexOf(text.charAt(start)) >= 0)
			start++;
		while (end > start && characters.indexOf(text.charAt(end - 1)) >= 0)
			end--;
		return text.substring(start, end);
	}

	/**
	 * Splits the text at any of the delimiter characters (as StringTokenizer does).
	 */
	public static String[] parseStringList(String text, String delimiters, boolean returnDelimiters)
	{
		Vector parts = new Vector();
		for (StringTokenizer tokens = new StringTokenizer(text, delimiters, returnDelimiters); tokens.hasMoreTokens(); )
			parts.addElement(tokens.nextToken());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Converts a date value (days since 30 December 1899) to an instant in the default time zone.
	 */
	public static Date doubleToDate(double value)
	{
		return new AppCalendar(value).getTime();
	}

	/**
	 * Converts an instant to a date value (days since 30 December 1899) in the default time zone.
	 */
	public static double dateToDouble(Date date)
	{
		return new AppCalendar(date).toDouble();
	}

	public static String getStackTrace(Throwable throwable)
	{
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/**
	 * Returns the stack of the calling thread as text.
	 */
	public static String getStackTraceText()
	{
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StringBuffer text = new StringBuffer();
		for (int i = 1; i < stack.length; i++)
			text.append("\tat ").append(stack[i]).append("\r\n");
		return text.toString();
	}

	/**
	 * Writes the object to a file, encoded as by AppStreamer.writeValue.
	 */
	public static void saveObject(Object object, String fileName) throws IOException
	{
		FileOutputStream file = new FileOutputStream(fileName);
		try
		{
			AppDataStream stream = new AppDataStream(file);
			AppStreamer.writeValue(stream, object);
			stream.flush();
		}
		finally
		{
			file.close();
		}
	}

	/**
	 * Reads an object written by saveObject.
	 */
	public static Object loadObject(String fileName) throws IOException
	{
		FileInputStream file = new FileInputStream(fileName);
		try
		{
			return AppStreamer.readValue(new AppDataStream(file));
		}
		finally
		{
			file.close();
		}
	}

	/**
	 * @return a deep copy of the object, made by streaming it (AppStreamer).
	 */
	public static Object clone(Object object)
	{
		AppMemoryStream stream = new AppMemoryStream();
		AppStreamer.writeValue(stream, object);
		return AppStreamer.readValue(new AppMemoryStream(stream.toByteArray()));
	}

	/**
	 * Encodes the object (as by AppStreamer.writeValue) into a Base64 string.
	 */
	public static String objectToSerializedString(Object object)
	{
		AppMemoryStream stream = new AppMemoryStream();
		AppStreamer.writeValue(stream, object);
		return AppBase64.encode(stream.toByteArray());
	}

	/**
	 * Decodes an object encoded by objectToSerializedString.
	 */
	public static Object serializedStringToObject(String string)
	{
		return AppStreamer.readValue(new AppMemoryStream(AppBase64.decode(string)));
	}

	/**
	 * Inflates zlib-compressed data (as written by java.util.zip.Deflater).
	 */
	public static byte[] unzip(byte[] data) throws DataFormatException
	{
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream result = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[8192];
		try
		{
			while (!inflater.finished())
			{
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new DataFormatException("Truncated compressed data");
				result.write(buffer, 0, count);
			}
		}
		finally
		{
			inflater.end();
		}
		return result.toByteArray();
	}

	/**
	 * Replaces the variables %name% in the text: %ACCOUNT% by the account
	 * name of the session, %ENTITY% by the name of the entity, other names
	 * by the Java system property or the environment variable of that name.
	 * Unknown variables stay as they are.
	 */
	public static String replaceVariables(String text, AppEntityInfo entity, AppSession session)
	{
		if (text == null || text.indexOf('%') < 0)
			return text;
		StringBuffer result = new StringBuffer();
		int start = 0;
		int open;
		while ((open = text.indexOf('%', start)) >= 0)
		{
			int close = text.indexOf('%', open + 1);
			if (close < 0)
				break;
			String name = text.substring(open + 1, close);
			String value = null;
			if (name.equalsIgnoreCase("ACCOUNT") && session != null && session.getApplAccount() != null) //$NON-NLS-1$
				value = session.getApplAccount().getApplAccountName();
			else if (name.equalsIgnoreCase("ENTITY") && entity != null) //$NON-NLS-1$
				value = entity.getName();
			else if (name.length() > 0)
				value = System.getProperty(name, System.getenv(name));
			result.append(text.substring(start, open));
			if (value == null)
			{
				result.append(text.substring(open, close));
				start = close;
			}
			else
			{
				result.append(value);
				start = close + 1;
			}
		}
		result.append(text.substring(start));
		return result.toString();
	}

	/**
	 * Replaces the operating system variables %NAME% in the text by the
	 * environment variable of that name and the Java variables ${name} by the
	 * Java system property of that name (a command line of an application).
	 * Unknown variables stay as they are.
	 */
	public static String replaceOSandJavaVariables(String text)
	{
		return replaceEnclosed(replaceEnclosed(text, "${", "}", false), "%", "%", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static String replaceEnclosed(String text, String open, String close, boolean environment)
	{
		if (text == null || text.indexOf(open) < 0)
			return text;
		StringBuffer result = new StringBuffer();
		int start = 0;
		int begin;
		while ((begin = text.indexOf(open, start)) >= 0)
		{
			int end = text.indexOf(close, begin + open.length());
			if (end < 0)
				break;
			String name = text.substring(begin + open.length(), end);
			String value = name.length() == 0 ? null : environment ? System.getenv(name) : System.getProperty(name);
			result.append(text.substring(start, begin));
			if (value == null)
			{
				// keep the text; a closing % may open the next variable
				int next = environment ? end : end + close.length();
				result.append(text.substring(begin, next));
				start = next;
			}
			else
			{
				result.append(value);
				start = end + close.length();
			}
		}
		result.append(text.substring(start));
		return result.toString();
	}
}
