/*
 * Drives SDBTableOperations against a live Made table: parsing field lists from XML, generating
 * and running CREATE and ALTER text, adding columns, creating and dropping indexes, and listing
 * tables by pattern. The indexes helper reads SHOW INDEX output to see which indexes really exist.
 * recording wraps a second connection so the SQL produced under other dialect settings can be
 * captured; what those calls return is not checked. changesTables runs its steps in order on one
 * table, and each assertion relies on the state the earlier steps left.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDBTableOperationsTest
{
	private static SDBConnection conn;

	@BeforeAll
	static void open()
	{
		conn = TestDatabase.open();
		TestDatabase.run(conn, "drop table if exists Made");
	}

	@AfterAll
	static void close()
	{
		TestDatabase.run(conn, "drop table if exists Made");
		conn.close();
	}

	/**
	 * Builds Key_name:Non_unique; for each index entry on the column, so a unique index reads as
	 * name:0 and an empty string means there is no index.
	 */
	private static String indexes(String column)
	{
		SDBQuery q = new SDBQuery(conn, null);
		q.assign("i", "show index from Made");
		assertNull(q.open(true));
		SString result = new SString();
		while (q.next())
			if (SString.equalIgnoreCase(q.getString("Column_name"), column))
				result.append(q.getString("Key_name") + ":" + q.getInt("Non_unique") + ";");
		return result.str();
	}

	// Passes every call on to the real connection or statement and keeps the SQL text it is given
	private static Object recording(Object target, Class<?> type, List<String> sent)
	{
		// Only a String first argument is recorded, which covers the SQL passed to JDBC calls such
		// as prepareStatement and execute; a returned Statement is wrapped in turn so its SQL is
		// captured too.
		return Proxy.newProxyInstance(SDBTableOperationsTest.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String)
				sent.add((String)args[0]);
			Object result;
			try
			{
				result = method.invoke(target, args);
			}
			catch (InvocationTargetException e)
			{
				// Rethrows the real cause so callers see the SQLException rather than the
				// reflection wrapper.
				throw e.getCause();
			}
			return result instanceof Statement ? recording(result, method.getReturnType(), sent) : result;
		});
	}

	@Test
	void changesTables() throws Exception
	{
		// The tabledata element is found even when nested in another one; required and primary are
		// read from 1 and default to false.
		SDBFieldDefinition[] defs = SDBTableOperations.getFieldDefinitionFromXml("<x><tabledata>"
				+ "<field><fieldname>id</fieldname><type>3</type><required>1</required><primary>1</primary></field>"
				+ "<field><fieldname>name</fieldname><type>1</type><size>20</size><description>The name</description></field>"
				+ "</tabledata></x>");
		assertEquals(2, defs.length);
		assertEquals("The name", defs[1].properties.description);
		assertTrue(defs[0].properties.required && defs[0].properties.primary && !defs[1].properties.required);
		assertEquals(0, SDBTableOperations.getFieldDefinitionFromXml("<tabledata></tabledata>").length);

		String create = SDBTableOperations.sqlText_createTable(SDBType.MYSQL_I, defs, "Made");
		// In the MySQL CREATE text the primary flag adds nothing, required gives NOT NULL, and a
		// null field list gives an empty string.
		assertEquals("CREATE TABLE Made (\nid Int NOT NULL,\nname Varchar(20))", create);
		assertEquals("", SDBTableOperations.sqlText_createTable(SDBType.MYSQL_I, null, "Made"));
		TestDatabase.run(conn, create, "insert into Made values (1, 'a')");

		defs[1].size = 50;
		// Each dialect has its own ALTER form, and MySQL's CHANGE COLUMN repeats the name as both
		// old and new. Only the MySQL text is run, and the new size of 50 is read back from the
		// table.
		assertEquals("ALTER TABLE Made ALTER COLUMN name Varchar(50)", SDBTableOperations.sqlText_modifyFieldDef(SDBType.MSSQL_I, defs[1], "Made"));
		assertEquals("ALTER TABLE Made MODIFY name varchar2(50)", SDBTableOperations.sqlText_modifyFieldDef(SDBType.ORACLE_I, defs[1], "Made"));
		String modify = SDBTableOperations.sqlText_modifyFieldDef(SDBType.MYSQL_I, defs[1], "Made");
		assertEquals("ALTER TABLE Made CHANGE COLUMN name name Varchar(50)", modify);
		TestDatabase.run(conn, modify);
		assertEquals(50, new SDBTableDefinition(conn, "Made").getColumnPrecision("name"));

		SDBFieldDefinition code = new SDBFieldDefinition(true);
		code.fieldName = "code";
		code.type = SDBFieldDefinition.TYPE_STRING;
		code.size = 10;
		code.properties.index = true;
		// Adding a field with the index flag also creates a non-unique index, named as the
		// expected string shows.
		assertNull(SDBTableOperations.addFieldToTable(conn, "Made", code));
		assertEquals("I_76527_CODE_MADE:1;", indexes("code"));
		List<String> sent = new ArrayList<String>();
		SDBConnection other = TestDatabase.open();
		other.connection = (Connection)recording(other.connection, Connection.class, sent);
		other.params.typeNumber = SDBType.ORACLE_I;
		SDBTableOperations.deleteIndex(other, "Made", "code");
		// Under the Oracle setting, deleteIndex finds the index with a LIKE pattern on its name;
		// under MSSQL, createIndex replaces an existing index with DROP_EXISTING.
		assertTrue(sent.get(0).contains("like 'I_%_CODE_MADE%'"), sent.get(0));
		other.params.typeNumber = SDBType.MSSQL_I;
		SDBTableOperations.createIndex(other, "Made", code);
		assertTrue(sent.get(sent.size() - 1).endsWith("CREATE INDEX I_76527_CODE_MADE ON Made (code) WITH DROP_EXISTING"), sent.toString());
		other.close();
		// Adding the same column again returns an error text, and deleteIndex matches the field
		// name regardless of case.
		assertNotNull(SDBTableOperations.addFieldToTable(conn, "Made", code));
		assertNull(SDBTableOperations.deleteIndex(conn, "Made", "CODE"));
		assertEquals("", indexes("code"));

		SDBFieldDefinition sid = new SDBFieldDefinition(true);
		sid.fieldName = "sid";
		sid.type = SDBFieldDefinition.TYPE_STRING;
		sid.size = 30;
		sid.properties.required = true;
		// A required column can be added although the table already has a row, taking it from 3
		// columns to 4.
		assertNull(SDBTableOperations.addFieldToTable(conn, "Made", sid));
		assertEquals(4, new SDBTableDefinition(conn, "Made").size());

		defs[1].properties.index = true;
		defs[1].properties.unique = true;
		defs[1].properties.combine = "id";
		// With unique set and combine naming id, a single unique index covers both columns, so it
		// is listed under name and under id. Clearing the index flag and calling createIndex again
		// removes it.
		assertNull(SDBTableOperations.createIndex(conn, "Made", defs[1]));
		assertEquals("I_76527_NAME_MADE:0;", indexes("name"));
		assertEquals("I_76527_NAME_MADE:0;", indexes("id"));
		defs[1].properties.index = false;
		assertNull(SDBTableOperations.createIndex(conn, "Made", defs[1]));
		assertEquals("", indexes("name"));
		SDBTableOperations.deleteConstraint(conn, "Made", "name");

		assertTrue(SDBTableOperations.getTableList(conn, null, 0).getIndex("Made") >= 0);
		// In these checks the third argument sets the case of the returned names: 0 as stored, -1
		// lower, 1 upper. A pattern with no match gives an empty list, and a null connection gives
		// null.
		assertEquals("Made", SDBTableOperations.getTableList(conn, "%ade", 0).getText());
		assertEquals("made", SDBTableOperations.getTableList(conn, "ma%", -1).getText());
		assertEquals("Made", SDBTableOperations.getTableList(conn, "%ad%", 0).getText());
		assertEquals("MADE", SDBTableOperations.getTableList(conn, "made", 1).getText());
		assertEquals("MADE", SDBTableOperations.getTableList(conn, "M.D.", 1).getText());
		assertEquals(0, SDBTableOperations.getTableList(conn, "zz%", 0).size());
		assertNull(SDBTableOperations.getTableList(null, null, 0));
	}
}
