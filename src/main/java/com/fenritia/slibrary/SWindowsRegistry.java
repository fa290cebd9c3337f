package com.fenritia.slibrary;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads Windows registry values through the system's "reg query" command.
 */
public class SWindowsRegistry
{
	/**
	 * Returns the REG_SZ value of valueName under key, or null when it is not there. Throws when
	 * the command cannot run, as on any system other than Windows.
	 */
	public static String getKeySz(int hkey, String key, String valueName) throws Exception
	{
		String root;
		switch (hkey)
		{
			case -2147483648: root = "HKEY_CLASSES_ROOT"; break;
			case -2147483647: root = "HKEY_CURRENT_USER"; break;
			case -2147483646: root = "HKEY_LOCAL_MACHINE"; break;
			case -2147483645: root = "HKEY_USERS"; break;
			default: throw new SException("Unknown registry root " + hkey);
		}
		Process process = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String result = null;
		String line;
		while ((line = in.readLine()) != null)
		{
			SString st = new SString(line.trim());
			if (SString.equalIgnoreCase(st.nextStr("    "), valueName) && SString.equal(st.nextStr("    "), "REG_SZ"))
				result = st.str();
		}
		process.waitFor();
		return result;
	}
}
