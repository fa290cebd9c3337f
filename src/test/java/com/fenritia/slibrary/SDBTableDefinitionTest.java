/*
 * Checks the column metadata SDBTableDefinition reads from a live Defs table, and how
 * SDBTableOperations merges XML field properties onto those columns. The table is created once for
 * the class and dropped afterwards, when the connection is also closed. namesFieldTypes needs no
 * database; it checks the type text a field definition gives in each of four dialect slots.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDBTableDefinitionTest
{
	private static SDBConnection conn;

	@BeforeAll
	static void createTable()
	{
		conn = TestDatabase.open();
		TestDatabase.run(conn, "drop table if exists Defs",
				"create table Defs (id int, Name varchar(30), active bit, price double, born datetime, data longblob)");
	}

	@AfterAll
	static void dropTable()
	{
		TestDatabase.run(conn, "drop table Defs");
		conn.close();
	}

	@Test
	void readsTableDefinitions() throws Exception
	{
		SDBTableDefinition table = conn.getTableDefinitionCollection().getTableDefinition("Defs");
		// The collection caches definitions: a second lookup returns the same instance.
		assertSame(table, conn.getTableDefinitionCollection().getTableDefinition("Defs"));
		assertEquals(6, table.size());
		// Names come back in lower case and indexes are 0-based, unlike SDBQuery's 1-based
		// columns; findColumn ignores case and gives -1 for a miss.
		assertEquals("name", table.getColumnName(1));
		assertEquals(1, table.findColumn("NAME"));
		assertEquals(-1, table.findColumn("nope"));
		// An unknown name or index -1 gives type 0 and precision 0 without throwing, while a
		// missing table throws SException.
		assertEquals("3 1 5 6 9 15 0", table.getType("id") + " " + table.getType("name") + " " + table.getType(2) + " " + table.getType("price") + " "
				+ table.getType("born") + " " + table.getType("data") + " " + table.getType("nope"));
		assertEquals(30, table.getColumnPrecision("Name"));
		assertEquals(30, table.getColumnPrecision(1));
		assertEquals(0, table.getColumnPrecision("nope"));
		assertEquals(0, table.getType(-1));
		assertEquals("name", table.fieldCase("name"));
		assertEquals("*", table.adapt_generateFieldList());
		assertEquals("='x'", table.objectToSql("=", "x"));
		assertThrows(SException.class, () -> conn.getTableDefinitionCollection().getTableDefinition("NoSuchTable"));

		// The XML gives NAME type 3 and size 99, but the live column supplies the string type and
		// size 30. combine and the flags come from the XML, and the description is not carried
		// over.
		SDBFieldDefinition[] reference = SDBTableOperations.getFieldDefinitionFromXml("<tabledata><field><fieldname>NAME</fieldname>"
				+ "<description>d</description><combine>id</combine><index>1</index><required>1</required><unique>1</unique><primary>0</primary>"
				+ "<size>99</size><type>3</type></field></tabledata>");
		SDBFieldDefinition[] complete = SDBTableOperations.getCompleteFieldDefinitionFromTable(conn, "Defs", reference);
		SDBFieldDefinition name = SDBTableOperations.getFieldDefinition(complete, "Name");
		assertEquals(SDBFieldDefinition.TYPE_STRING, name.type);
		assertEquals(30, name.size);
		assertEquals("id", name.properties.combine);
		assertTrue(name.properties.index && name.properties.required && name.properties.unique && !name.properties.primary);
		assertNull(name.properties.description);
		// A column with no XML entry gets default flags; a null reference also works and leaves
		// combine null.
		assertFalse(SDBTableOperations.getFieldDefinition(complete, "id").properties.index);
		assertNull(SDBTableOperations.getFieldDefinition(complete, "nope"));
		assertNull(SDBTableOperations.getCompleteFieldDefinitionFromTable(conn, "Defs", null)[0].properties.combine);
	}

	@Test
	void namesFieldTypes()
	{
		SDBFieldDefinition field = new SDBFieldDefinition(false);
		field.size = 40;
		// Each row holds a type code and the text expected for dialects 0 to 3; size 40 appears
		// only in the Varchar forms, and code 99 gives null in every dialect.
		String[][] expected = {
				{ "1", "Varchar(40)", "Varchar(40)", "varchar2(40)", "Varchar(40)" },
				{ "3", "Int", "Int", "Integer", "Int" },
				{ "5", "Bit", "Bit", "Number(1)", "Bit" },
				{ "6", "Float", "Double(30,8)", "Number", "Float" },
				{ "7", "Money", "Double(30,2)", "Number(*,2)", "Money" },
				{ "9", "DateTime", "DateTime", "Date", "DateTime" },
				{ "11", "DateTime", "DateTime", "Date", "DateTime" },
				{ "15", "image", "longblob", "Blob", "Blob" },
				{ "99", null, null, null, null } };
		for (String[] row : expected)
		{
			field.type = Integer.parseInt(row[0]);
			for (int dialect = 0; dialect < 4; dialect++)
				assertEquals(row[dialect + 1], field.getFieldTypeText(dialect), row[0] + "/" + dialect);
		}
	}
}
