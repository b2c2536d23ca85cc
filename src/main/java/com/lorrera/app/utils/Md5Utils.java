/*
 * Hashes a string with MD5 into a 32-character lower-case hex string. It uses the platform default
 * charset for the bytes and returns an empty string if MD5 is unavailable.
 */
package com.lorrera.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
	public static final String md5(final String s)
	{
		final String MD5 = "MD5";
		try
		{
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
			{
				// Masking with 0xFF stops negative bytes from sign-extending, and the padding
				// keeps two digits per byte, e.g. -1 gives "ff" and 10 gives "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
				{
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
