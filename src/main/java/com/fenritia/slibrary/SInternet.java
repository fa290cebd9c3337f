package com.fenritia.slibrary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class SInternet
{
	/**
	 * Clears result, then appends each line up to the end of the stream. Returns null on success or
	 * the exception message.
	 */
	public static String openUrl( String url, SString result )
	{
		String error=null;
		try
		{
			URL address = new URL(url);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(address.openStream())))
			{
				result.clear();
				String st;
				while((st = in.readLine()) != null)
				{
					result.append(st+"\n");
				}
			}
		}
		catch( Exception e )
		{
			error=e.getMessage();
		}
		return error;
	}

	/**
	 * Takes the text between a fixed HTML marker and the next '<' on a public page. Null on any
	 * failure or an empty match.
	 */
	public static String getPublicIpAddress()
	{
		String IP_INDICATOR1 = "<p class=\"first\"><span style=\"font-size: 32px\">";
		String IP_INDICATOR2 = "<";
		SString result=new SString();
		String error = openUrl("http://www.cual-es-mi-ip.net/", result);
		if( error == null )
		{
			result.nextStr(IP_INDICATOR1);
			String ip = result.nextStr(IP_INDICATOR2);
			if( ip.length() > 0 )
			{
				return ip;
			}
		}
		return null;
	}
}
