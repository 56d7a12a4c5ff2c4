package com.hp.ifc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding (RFC 2045 alphabet). Decoding skips characters outside
 * the alphabet, such as line breaks, and accepts padded parts one after another.
 */
public final class AppBase64
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private AppBase64()
	{
	}

	/**
	 * Encodes the bytes on one line, without line breaks.
	 */
	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String encoded)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length() * 3 / 4);
		try
		{
			decode(new ByteArrayInputStream(encoded.getBytes(StandardCharsets.ISO_8859_1)), out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e.toString());
		}
		return out.toByteArray();
	}

	/**
	 * Decodes everything the input stream delivers up to its end.
	 */
	public static void decode(InputStream in, OutputStream out) throws IOException
	{
		int bits = 0;
		int bitCount = 0;
		int c;
		while ((c = in.read()) != -1)
		{
			if (c == '=')
			{
				// padding ends the current group
				bits = 0;
				bitCount = 0;
				continue;
			}
			int value = ALPHABET.indexOf(c);
			if (value < 0)
				continue;
			bits = (bits << 6) | value;
			bitCount += 6;
			if (bitCount >= 8)
			{
				bitCount -= 8;
				out.write((bits >> bitCount) & 0xFF);
				bits &= (1 << bitCount) - 1;
			}
		}
	}
}
