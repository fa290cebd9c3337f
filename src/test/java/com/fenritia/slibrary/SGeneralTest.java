/*
 * Tests SGeneral exception text and environment checks, SOperatingSystem.getenv under a faked
 * os.name, and the console output of SReport and STrace. Each test restores the JVM-wide property
 * or stream it changes.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SGeneralTest
{
	@Test
	void describesExceptionsAndEnvironment()
	{
		assertNull(SGeneral.exceptionToString(null));
		// A plain Exception with a message yields only the message, while the
		// IllegalStateException below yields its class and stack trace.
		assertEquals("bad <sc> input", SGeneral.exceptionToString(new Exception("bad <sc> input")));
		String trace = SGeneral.exceptionToString(new IllegalStateException("boom"));
		assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(trace.contains("\tat com.fenritia.slibrary.SGeneralTest"));
		assertTrue(SGeneral.exceptionToString(new Exception()).startsWith("java.lang.Exception"));

		assertFalse(SGeneral.isDevelopingComputer());
		String root = System.getProperty("com.sun.aas.instanceRoot");
		// The instance root is set to a path that is not a development setup, then restored, or
		// cleared if it was unset.
		System.setProperty("com.sun.aas.instanceRoot", "/srv/glassfish/domain2");
		try
		{
			assertFalse(SGeneral.isInDevelopingTestingMode());
		}
		finally
		{
			if (root == null) System.clearProperty("com.sun.aas.instanceRoot");
			else System.setProperty("com.sun.aas.instanceRoot", root);
		}
	}

	@Test
	void readsEnvironmentVariables() throws Exception
	{
		// The JDK picks its process launcher from os.name once; start one process under the real
		// name so that only SWindowsRegistry sees the other system.
		new ProcessBuilder("true").start().waitFor();
		String os = System.getProperty("os.name");
		try
		{
			// Under a non-Windows name the lookup matches System.getenv, and a missing variable
			// gives null.
			System.setProperty("os.name", "Linux");
			assertEquals(System.getenv("PATH"), SOperatingSystem.getenv("PATH"));
			assertNull(SOperatingSystem.getenv("SLIBRARY_NO_SUCH_VARIABLE"));
			// Under a Windows name the lookup does not go through System.getenv, so PATH comes
			// back null even though the process has it.
			System.setProperty("os.name", "Windows 10");
			assertNotNull(System.getenv("PATH"));
			assertNull(SOperatingSystem.getenv("PATH"));
		}
		finally
		{
			System.setProperty("os.name", os);
		}
	}

	@Test
	void printsReportsAndTraces()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is captured with autoflush, so every printed line lands in the buffer
		// before it is compared.
		System.setOut(new PrintStream(out, true));
		try
		{
			SReport.reportSystemError("app", "disk full");
			// This call prints nothing here, which is why "hidden" is absent from the expected
			// text.
			SReport.reportDevelopementError("hidden");
			STrace.trace("a");
			STrace.trace_start("b");
			STrace.trace_finish("c");
		}
		finally
		{
			System.setOut(stdout);
		}
		String nl = System.lineSeparator();
		assertEquals("<app> Error: disk full" + nl + "Trace: a" + nl + "Trace start: b" + nl + "Trace finish: c" + nl, out.toString());
	}
}
