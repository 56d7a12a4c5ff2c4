package com.hp.ifc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Symmetric obfuscation of stored secrets such as passwords. transform XORs
 * the data with a key stream derived from the key, so the same call both
 * encrypts and decrypts.
 */
public final class AppCryptor
{
	private AppCryptor()
	{
	}

	public static byte[] transform(String key, byte[] data)
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e.toString());
		}
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[data.length];
		byte[] block = null;
		for (int i = 0; i < data.length; i++)
		{
			int offset = i % 32;
			if (offset == 0)
			{
				// next key stream block: SHA-256 of key and block number
				int number = i / 32;
				digest.update(keyBytes);
				digest.update(new byte[] {(byte) (number >>> 24), (byte) (number >>> 16), (byte) (number >>> 8), (byte) number});
				block = digest.digest();
			}
			result[i] = (byte) (data[i] ^ block[offset]);
		}
		return result;
	}
}
