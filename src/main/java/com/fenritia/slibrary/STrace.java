/*
 * Prints trace lines to standard output with a fixed prefix per call kind; the level constants are
 * not read by these methods.
 */
package com.fenritia.slibrary;

public class STrace 
	{
	public static final int DO_TRACE = 0;
	public static final int TRACE_BASIC_OCATIONAL = 1;
	public static final int TRACE_FOLLOWUP = 2;
	public static final int TRACE_DETAIL = 3;

	public static void trace(String st)
		{
		System.out.println("Trace: " + st);
		}

	public static void trace_start(String st)
		{
		System.out.println("Trace start: " + st);
		}
	
	public static void trace_finish(String st)
		{
		System.out.println("Trace finish: " + st);
		}
	}
