/*
 * Tests SDBConnection against the test database and, for failures, through the error text that
 * open returns. That text lists the type, driver indicator, URL and password. Because of this, the
 * URL built for each database type can be checked without a server. The file also tests the
 * defaults SDBConnectionParams.initializeParams fills and SDBType's name and index lookups.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class SDBConnectionTest
{
	@Test
	void opensChecksAndRenewsConnection() throws Exception
	{
		SDBConnection conn = TestDatabase.open();
		assertTrue(conn.isActive());
		assertTrue(conn.isMySql() && !conn.isMsSql() && !conn.isOracle());
		assertEquals(SDBType.MYSQL_I, conn.getType());
		conn.close();
		assertFalse(conn.isActive());
		// verifyOpen(false) reopens a closed connection and returns null; called again on a live
		// one it keeps the same java.sql.Connection.
		assertNull(conn.verifyOpen(false));
		assertTrue(conn.isActive());
		java.sql.Connection first = conn.connection;
		assertNull(conn.verifyOpen(false));
		assertSame(first, conn.connection);
		// renewConnection closes the old java.sql.Connection and opens a new one; verifyOpen(true)
		// also replaces a connection that is still open.
		assertNull(conn.renewConnection());
		assertTrue(first.isClosed());
		assertTrue(conn.isActive());
		first = conn.connection;
		assertNull(conn.verifyOpen(true));
		assertNotSame(first, conn.connection);
		assertTrue(first.isClosed());
		conn.close();
		// Constructing an SDBConnection does not open it.
		assertFalse(new SDBConnection(TestDatabase.params(), null).isActive());
	}

	@Test
	void reportsFailuresWithPasswordMasked()
	{
		SDBConnectionParams params = TestDatabase.params();
		params.password = "wrongpass";
		SDBConnection conn = new SDBConnection(params, null);
		String error = conn.open();
		assertTrue(error.contains("Could not open database"), error);
		// The error shows the password as eight asterisks and never its text; an empty password is
		// shown empty.
		assertTrue(error.contains("\nPassword: ********\n"), error);
		assertFalse(error.contains("wrongpass"), error);
		assertTrue(error.contains("\nUrl: jdbc:mysql://127.0.0.1:3306/slib\n"), error);
		assertFalse(conn.isActive());
		assertEquals(error, conn.verifyOpen(false));

		params.password = "";
		// open fills a null databaseName with "test", and the URL uses it.
		params.databaseName = null;
		error = new SDBConnection(params, null).open();
		assertTrue(error.contains("\nPassword: \n"), error);
		assertEquals("test", params.databaseName);
		assertTrue(error.contains("\nUrl: jdbc:mysql://127.0.0.1:3306/test\n"), error);
	}

	@Test
	void fillsParameterDefaults()
	{
		SDBConnectionParams params = new SDBConnectionParams();
		params.server = "Srv:1433";
		params.initializeParams();
		// With no type name set, initializeParams fills mssql, and server_title takes the server
		// only when it is not already set.
		assertEquals(SDBType.MSSQL.name, params.typeName);
		assertEquals(SDBType.MSSQL_I, params.typeNumber);
		assertEquals("Srv:1433", params.server_title);
		params.typeName = "oracle";
		params.server_title = "Main";
		params.initializeParams();
		assertEquals(SDBType.ORACLE_I, params.typeNumber);
		assertEquals("Main", params.server_title);

		// Informix is index 3; an unknown name gives -1, and getType gives null for indexes
		// outside 0 to 3.
		assertEquals(3, SDBType.getIndex("informix"));
		assertEquals(-1, SDBType.getIndex("db2"));
		assertEquals("mysql", SDBType.getType(SDBType.MYSQL_I));
		assertNull(SDBType.getType(4));
		assertNull(SDBType.getType(-1));
	}

	private static String openError(String type, String server) throws Exception
	{
		SDBConnectionParams params = new SDBConnectionParams();
		params.typeName = type;
		params.server = server;
		params.databaseName = "slib";
		params.login = "sa";
		params.password = "x";
		params.initializeParams();
		return new SDBConnection(params, null).open();
	}

	@Test
	void buildsMsSqlAndOracleUrls() throws Exception
	{
		// The socket is closed at once, so the port it got most likely has no listener; open then
		// fails, and the error holds the URL built with that port.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		String error = openError("mssql", "127.0.0.1:" + port + "\\SQLEXP");
		assertTrue(error.contains("\nDriver Indicator: *\n"), error);
		// A backslash in the server splits off an instance, given to SQL Server as instance= and
		// to Oracle after the port; without a port SQL Server uses 1433 and Oracle 1521.
		assertTrue(error.contains("\nUrl: jdbc:sqlserver://127.0.0.1:" + port + ";DatabaseName=slib;instance=SQLEXP;SelectMethod=Direct;encrypt=true\n"), error);
		// An empty type gives mssql, and a "|jtds" suffix on the server switches the driver
		// indicator from "*" to jtds and the URL to the jtds form.
		error = openError("", "127.0.0.1|jtds");
		assertTrue(error.contains("\nType: mssql\n"), error);
		assertTrue(error.contains("\nDriver Indicator: jtds\n"), error);
		assertTrue(error.contains("\nUrl: jdbc:jtds:sqlserver://127.0.0.1:1433;DatabaseName=slib;SelectMethod=Direct\n"), error);
		error = openError("oracle", "127.0.0.1:" + port + "\\ORCL");
		assertTrue(error.contains("\nUrl: jdbc:oracle:thin:@127.0.0.1:" + port + ":ORCL\n"), error);
		error = openError("oracle", "127.0.0.1");
		assertTrue(error.contains("\nUrl: jdbc:oracle:thin:@127.0.0.1:1521\n"), error);
	}
}
