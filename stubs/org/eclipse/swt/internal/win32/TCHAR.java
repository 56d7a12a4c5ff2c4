/*
 * Stand-in for SWT's Windows string buffer org.eclipse.swt.internal.win32.TCHAR, which
 * exists only in SWT for Windows: a buffer of chars. Only the members this source calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * A buffer of UTF-16 chars, zero-terminated when asked.
 */
public class TCHAR
{
	/** The size of one char in bytes. */
	public static final int sizeof = 2;

	final char[] chars;

	/**
	 * @param codePage unused: the chars are UTF-16
	 * @param terminate whether a zero char follows the string
	 */
	public TCHAR(int codePage, String string, boolean terminate)
	{
		chars = new char[string.length() + (terminate ? 1 : 0)];
		string.getChars(0, string.length(), chars, 0);
	}

	/**
	 * A buffer of length zero chars.
	 */
	public TCHAR(int codePage, int length)
	{
		chars = new char[length];
	}

	/**
	 * @return the size of the buffer in chars
	 */
	public int length()
	{
		return chars.length;
	}

	/**
	 * @return the number of chars before the first zero char
	 */
	public int strlen()
	{
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == 0)
				return i;
		return chars.length;
	}

	public String toString(int start, int length)
	{
		return new String(chars, start, length);
	}
}
