/*
 * Test helpers that build connection parameters for the local database, open a connection and run
 * SQL statements, failing the calling test through assertNull whenever open returns a non-null
 * value.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The MariaDB database that db/mariadb.sh prepares: type mysql on 127.0.0.1:3306, database, login
 * and password "slib".
 */
class TestDatabase
{
	static SDBConnectionParams params()
	{
		SDBConnectionParams params = new SDBConnectionParams();
		params.typeName = SDBType.MYSQL.name;
		params.server = "127.0.0.1:3306";
		params.databaseName = "slib";
		params.login = "slib";
		params.password = "slib";
		params.initializeParams();
		return params;
	}

	static SDBConnection open()
	{
		SDBConnection connection = new SDBConnection(params(), null);
		assertNull(connection.open());
		return connection;
	}

	static void run(SDBConnection connection, String... statements)
	{
		for (String sql : statements)
		{
			// Each statement gets a fresh query, which is closed before the next one runs.
			SDBQuery query = new SDBQuery(connection, null);
			query.assign("test", sql);
			assertNull(query.open(false), sql);
			query.closeQuery();
		}
	}
}
