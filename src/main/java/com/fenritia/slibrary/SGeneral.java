/*
 * Diagnostics helpers: turning a throwable into text and detecting a development setup from system
 * properties.
 */
package com.fenritia.slibrary;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SGeneral
{
	static public final String ERROR_SELF_CONTAINED = "<sc>";

	/**
	 * Returns null for null; a message containing ERROR_SELF_CONTAINED is returned alone,
	 * otherwise the full printed stack trace.
	 */
	static public String exceptionToString(Throwable e)
	{
		String st = null;
		if (e != null)
		{
			String message = e.getMessage();
			boolean longspecs = true;

			if (message != null)
			{
				if (message.indexOf(ERROR_SELF_CONTAINED) >= 0)
					longspecs = false;
			}

			if (longspecs)
			{
				StringWriter eout = new StringWriter();
				e.printStackTrace(new PrintWriter(eout));
				st = eout.toString();
			} else
			{
				st = message;
			}
		}
		return st;
	}

	/**
	 * True only when the last name of the com.sun.aas.instanceRoot path equals a fixed domain name
	 * and isDevelopingComputer also holds.
	 */
	static public boolean isInDevelopingTestingMode()
	{
		boolean result = false;

		String domainName = new File(SString.nullToText(System.getProperty("com.sun.aas.instanceRoot"))).getName();
		result = SString.equal(domainName, "domain2");


		result = result && isDevelopingComputer();

		return result;
	}

	static public boolean isDevelopingComputer()
	{
		if (isDevelopingComp < 0)
		{
			String st = System.getProperty("user.home");
			boolean res = SString.equal(st, "C:\\Users\\DevUser");
			if (res)
			{
				isDevelopingComp = 1;
			} else
			{
				isDevelopingComp = 0;
			}
		}

		return isDevelopingComp > 0;
	}

	/**
	 * -1 means not yet checked; 0 or 1 then caches the user.home comparison for the rest of the
	 * run.
	 */
	static private int isDevelopingComp = -1;

}
