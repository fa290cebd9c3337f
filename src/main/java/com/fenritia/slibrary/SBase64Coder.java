package com.fenritia.slibrary;

import java.util.Base64;

/**
 * Standard Base64, used for binary columns in the XML of query rows.
 */
public class SBase64Coder
{
	public static char[] encode(byte[] in)
	{
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	public static byte[] decode(String s)
	{
		return Base64.getDecoder().decode(s);
	}
}
