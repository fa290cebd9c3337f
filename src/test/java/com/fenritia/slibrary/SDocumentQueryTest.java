/*
 * Tests SDocument export of query rows to XML and SDBDataset/SDBRow import back from it. A single
 * database connection and a two-row Blobs table are shared by every test and created and dropped
 * once.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class SDocumentQueryTest
{
	/**
	 * Opened in createTable and closed in dropTable, so every test runs against the same table.
	 */
	private static SDBConnection conn;

	@BeforeAll
	static void createTable()
	{
		conn = TestDatabase.open();
		// Row 1 fills every column, including a three-byte blob and a timestamp. Row 2 leaves all
		// but id null, to cover empty output.
		TestDatabase.run(conn, "drop table if exists Blobs",
				"create table Blobs (id int primary key, name varchar(20), data longblob, born datetime)",
				"insert into Blobs values (1, 'a&b', x'00FF10', '2024-03-15 10:20:30'), (2, null, null, null)");
	}

	@AfterAll
	static void dropTable()
	{
		TestDatabase.run(conn, "drop table Blobs");
		conn.close();
	}

	/**
	 * Each call returns a freshly opened query positioned before row 1. open returns null on
	 * success.
	 */
	private static SDBQuery select()
	{
		SDBQuery query = new SDBQuery(conn, null);
		query.assign("Blobs", "select * from Blobs order by id");
		assertNull(query.open(true));
		return query;
	}

	@Test
	void exportsAndImportsRowsWithBase64Binaries() throws Exception
	{
		SDocument doc = new SDocument("export", null);
		assertEquals(32, doc.addQueryRows(null, "rows", "row", select(), true, null));
		String xml = doc.getXml();
		// The binary column is written as Base64 text and the ampersand is escaped. Row 2's null
		// blob is omitted, while its null date is kept as an empty element.
		assertTrue(xml.contains("<id>1</id>\n\t\t\t<name>a&amp;b</name>\n\t\t\t<data>AP8Q</data>\n\t\t\t<born>2024/03/15 10:20:30.000</born>"), xml);
		assertTrue(xml.contains("<id>2</id>\n\t\t\t<born></born>"), xml);

		SDocument parsed = new SDocument(xml);
		SDBDataset ds = new SDBDataset("Blobs", conn, "Blobs", "id");
		// With true, Base64 text is decoded back to bytes, as the assertion on getBytes checks.
		ds.setFromDom(parsed.getNode("rows"), "row", true);
		assertEquals(2, ds.getRowCount());
		SDBRow row = ds.getRow(0);
		// The first child of the parsed rows node is not a row element, so item(1) is row 1. Its
		// four columns are applied.
		assertEquals(4, row.setFromDom(parsed.getNode("rows").getChildNodes().item(1), true));
		assertArrayEquals(new byte[] { 0, -1, 16 }, row.getBytes("data"));
		assertEquals(1, ((SInt)row.getObject("id")).value);
		assertEquals("a&b", row.getString("name"));
		assertEquals("2024-03-15 10:20:30", row.getDateTime("born").getString("yyyy-MM-dd HH:mm:ss"));
		assertTrue(ds.getRow(1).isNull("data"));
		assertNull(ds.getRow(1).getDateTime("born"));

		SDBDataset raw = new SDBDataset("Blobs", conn, "Blobs", "id");
		// With false, the blob column keeps the Base64 text instead of bytes.
		raw.setFromDom(parsed.getNode("rows"), "row", false);
		assertEquals("AP8Q", raw.getRow(0).getString("data"));
		// A null node leaves the loaded rows as they are, so the count stays 2.
		raw.setFromDom(null, "row", false);
		assertEquals(2, raw.getRowCount());
	}

	@Test
	void omitsFieldsAndNulls()
	{
		SDocument doc = new SDocument("export", null);
		assertEquals(5, doc.addQueryRows(null, "all", "row", select(), false, "data,born"));
		SDBQuery query = select();
		assertTrue(query.next());
		Node table = doc.add("one", null);
		// Stray commas around the exclusion list still drop both "born" and "data", leaving id and
		// name.
		assertEquals(4, doc.addQueryRow(table, "row", query, false, ",born,data,"));
		String xml = doc.getXml();
		assertTrue(xml.contains("<all>\t\t<row>\t\t\t<id>1</id>\n\t\t\t<name>a&amp;b</name>\n</row>\n\t\t<row>\t\t\t<id>2</id>\n\t\t\t<name></name>\n</row>"), xml);
		assertFalse(xml.contains("<data>") || xml.contains("<born>"), xml);
		assertEquals("a&b", doc.get(SDom.getNode(doc.getNode("one"), "row"), "name"));
		// A null query adds no rows and returns 0.
		assertEquals(0, doc.addQueryRows(null, "none", "row", null, true, null));
	}
}
