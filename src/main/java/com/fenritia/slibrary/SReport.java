/*
 * Prints error messages to standard output; development errors print only when
 * SGeneral.isDevelopingComputer returns true.
 */
package com.fenritia.slibrary;

public class SReport 
	{
	public static void reportSystemError(String application, String error)
		{
		System.out.println("<" + application + "> Error: " + error);
		}
		
	public static void reportDevelopementError(String error)
		{
		if(SGeneral.isDevelopingComputer()) System.out.println("??? DEVELOPEMENT ERROR: " + error);
		}
	}
