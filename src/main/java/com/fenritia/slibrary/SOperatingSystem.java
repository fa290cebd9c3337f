/*
 * Reads an environment variable from the process on Linux and from the machine-wide registry
 * environment key elsewhere, giving null on any exception.
 */
package com.fenritia.slibrary;

public class SOperatingSystem
	{
	public static String getenv(String varname)
		{
		String os = System.getProperty("os.name");
		
		if(SString.equal(os, "Linux")) return System.getenv(varname);
		
		try  {
			// -2147483646 is HKEY_LOCAL_MACHINE
			return SWindowsRegistry.getKeySz(-2147483646,"SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",varname);
			}
		catch(Exception e)
			{
			return null;
			}  
		}
	
	}
