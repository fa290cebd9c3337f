/*
 * Tests SDBDataset and SDBRow against a Stock table with three rows and a Dup table whose two rows
 * share id 1. Both tables are refilled before each test. Rows are built in memory, filled from
 * queries or other rows, and read with fallback to a reference query. They are also sorted on
 * numeric columns and written back keyed on id. One connection is shared by all tests.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SDBDatasetTest
{
	/**
	 * Opened before any test and closed after the tables are dropped.
	 */
	private static SDBConnection conn;

	@BeforeAll
	static void createTable()
	{
		conn = TestDatabase.open();
		TestDatabase.run(conn, "drop table if exists Stock", "drop table if exists Dup",
				"create table Stock (id int primary key, name varchar(8), qty int, price double, born datetime, active bit, data longblob)",
				"create table Dup (id int, name varchar(8))");
	}

	@AfterAll
	static void dropTable()
	{
		TestDatabase.run(conn, "drop table Stock", "drop table Dup");
		conn.close();
	}

	@BeforeEach
	void fill()
	{
		// The refill is needed because writesRowsBack changes names and quantities and adds ids 9,
		// 10 and 20.
		TestDatabase.run(conn, "delete from Stock", "delete from Dup",
				"insert into Stock values (1, 'b', 3, 2.5, '2024-03-15 10:20:30', 1, 'xyz'), (2, 'a', 1, 7.25, null, 0, null), (3, 'c', 3, 1, null, null, null)",
				"insert into Dup values (1, 'x'), (1, 'y')");
	}

	private static SDBDataset dataset()
	{
		// id is the key field that the update and insert tests match rows on.
		return new SDBDataset("Stock", conn, "Stock", "id");
	}

	private static SDBQuery select(String sql)
	{
		SDBQuery query = new SDBQuery(conn, null);
		query.assign("Stock", sql);
		// open(true) returns null on success.
		assertNull(query.open(true));
		return query;
	}

	@Test
	void keepsRowsInMemory() throws Exception
	{
		SDBDataset ds = dataset();
		SDBRow row = ds.appendRow();
		// Text set on a table column is converted to its type: "ID" matches id; "1.234,5" becomes
		// 1234.5; the date gains seconds; "1" becomes true; text for the blob becomes bytes. An
		// empty string stores null but keeps the field, "x" reads as 0 from the int column, and a
		// name that is not a column keeps the String.
		row.set("ID", "5");
		row.set("price", "1.234,5");
		row.set("born", "15/03/2024 10:20");
		row.set("active", "1");
		row.set("data", "abc");
		row.set("name", "");
		row.set("qty", "x");
		row.set("other", "v");
		assertEquals(5, ((SInt)row.getObject("id")).value);
		assertEquals(1234.5, ((SDouble)row.getObject("price")).value);
		assertEquals("15/03/24 10:20:00", row.getString("born"));
		assertTrue(((SBoolean)row.getObject("active")).value);
		assertArrayEquals("abc".getBytes(), (byte[])row.getObject("data"));
		assertNull(row.getObject("name"));
		assertFalse(row.isNull("name"));
		assertTrue(row.isNull("missing"));
		assertEquals(0, row.getInt("qty"));
		assertEquals("v", row.getObject("other"));
		// Eight fields: the seven columns plus "other"; index 0 reports the table's spelling "id",
		// not "ID".
		assertEquals(8, row.getColCount());
		assertEquals("id", row.getFieldName(0));
		assertNull(row.getFieldName(8));

		// A double set on the date column reads as a date with no time part; 2.5 on the int column
		// rounds to 3, and a Double 2.0 prints as "2".
		row.set("born", 45366.0);
		assertEquals("15/03/24", row.getString("born"));
		row.set("qty", 2.5);
		assertEquals(3, row.getInt("qty"));
		row.set("qty", Double.valueOf(2.0));
		assertEquals("2", row.getString("qty"));
		// The varchar column holding "1" still reads as true and as 1.0.
		row.set("name", "1");
		assertTrue(row.getBoolean("name"));
		assertEquals(1.0, row.getDouble("name"));
		row.set("flag", false);
		assertEquals("0", row.getString("flag"));
		// setClear on "flag" nulls its value but keeps the field; removeField then drops fields,
		// and set with false first does not create the absent field.
		row.setClear("flag");
		assertNull(row.getObject("flag"));
		row.setClear("nothing");
		assertTrue(row.isNull("nothing"));
		row.removeField("flag");
		row.removeField("nothing");
		assertTrue(row.isNull("flag"));
		row.set(false, "absent", 1);
		assertTrue(row.isNull("absent"));

		// insertRow(0) puts the new row first; the appended row stays last, and insertRow(9), past
		// the end, appends.
		SDBRow first = ds.insertRow(0);
		first.set("id", 4);
		assertSame(first, ds.getRow(0));
		assertSame(row, ds.getLastRow());
		assertSame(row, ds.lastReferecedRow);
		assertSame(ds.insertRow(9), ds.getRow(2));
		assertEquals(3, ds.getRowCount());
		assertNull(ds.getRow(3));
		ds.deleteRow(2);
		// copy(0, 1) overwrites row 1 with row 0's content, so it now has only the one id field,
		// 4.
		ds.copy(0, 1);
		assertEquals(4, ds.getRow(1).getInt("id"));
		assertEquals(1, ds.getRow(1).getColCount());
		ds.deleteRows();
		assertEquals(0, ds.getRowCount());
		assertNull(ds.getLastRow());
	}

	@Test
	void copiesRowsFromQueriesAndRows() throws Exception
	{
		SDBDataset ds = dataset();
		// setRowsFromQuery returns the row count, 3; with "QTY" and true the rows get five of the
		// seven columns, with qty and data both absent.
		assertEquals(3, ds.setRowsFromQuery(select("select * from Stock order by id"), "QTY", true));
		SDBRow row = ds.getRow(0);
		assertEquals(5, row.getColCount());
		assertTrue(row.isNull("qty") && row.isNull("data"));
		assertEquals("b", row.getString("name"));
		assertEquals(2.5, row.getDouble("price"));
		assertEquals("15/03/24 10:20:30", row.getString("born"));
		assertNull(ds.getRow(1).getDateTime("born"));

		SDBQuery q = select("select * from Stock order by id");
		assertTrue(q.next());
		SDBRow full = dataset().appendRow();
		// populateFromQuery copies the current query row; with "Id;Active" and false those two are
		// left out, giving five columns including the blob.
		full.populateFromQuery(q, "Id;Active", false);
		assertEquals(5, full.getColCount());
		assertArrayEquals("xyz".getBytes(), full.getBytes("data"));
		full.set("id", 1);
		full.set("active", true);
		// isEqualToQuery compares against the query's current row, skipping names in its second
		// argument; a field the query lacks, like extra, does not count as a difference.
		assertTrue(full.isEqualToQuery(q, null));
		full.set("name", "other");
		assertFalse(full.isEqualToQuery(q, null));
		assertTrue(full.isEqualToQuery(q, "name"));
		full.set("data", "xyw".getBytes());
		assertFalse(full.isEqualToQuery(q, "name"));
		full.set("extra", 1);
		assertTrue(full.isEqualToQuery(q, "name;data"));
		assertTrue(q.next());
		// Row 2 has a null born, so a set date differs and a cleared one matches.
		full.set("born", new SDate(2024, 1, 1));
		assertFalse(full.isEqualToQuery(q, "name;data;extra;id;qty;price;active"));
		full.setClear("born");
		assertTrue(full.isEqualToQuery(q, "name;data;extra;id;qty;price;active"));

		SDBRow copy = dataset().appendRow();
		copy.set("zz", "old");
		// populateFromRow adds the other row's fields except those listed, keeps existing ones
		// like zz and shares the value objects; the excluded name reads as null.
		copy.populateFromRow(full, "name;data");
		assertEquals(7, copy.getColCount());
		assertSame(full.getObject("price"), copy.getObject("price"));
		assertTrue(copy.isNull("name"));
		SDBRow clone = dataset().appendRow();
		clone.set("zz", "old");
		// copyContent replaces every field with copies: zz is gone and values are equal but
		// separate objects.
		clone.copyContent(full);
		assertEquals(full.getColCount(), clone.getColCount());
		assertTrue(clone.isNull("zz"));
		assertNotSame(full.getObject("price"), clone.getObject("price"));
		assertEquals(full.getDouble("price"), clone.getDouble("price"));

		SDBDataset target = dataset();
		target.appendRow().set("id", 99);
		// copyRowsFromDataset replaces the target's rows, so the row with id 99 is gone.
		target.copyRowsFromDataset(ds);
		assertEquals(3, target.getRowCount());
		assertEquals("a", target.getRow(1).getString("name"));
	}

	@Test
	void fallsBackToReferenceData() throws Exception
	{
		SDBDataset ds = dataset();
		SDBRow row = ds.appendRow();
		row.set("name", "own");
		// With no reference query, fields the row lacks give null, 0, 0.0 or false.
		assertNull(row.getQString("qty"));
		assertEquals(0, row.getQInt("qty"));
		assertNull(row.getQDate("born"));
		assertEquals(0.0, row.getQDouble("price"));
		assertFalse(row.getQBoolean("active"));
		assertNull(row.getQBytes("data"));
		assertNull(row.getQObject("qty"));
		assertTrue(row.isQNull("qty"));

		ds.queryReferenceData = select("select * from Stock where id=1");
		assertTrue(ds.queryReferenceData.next());
		// With a positioned reference query, a field the row holds comes from the row and the
		// others from the query's current row.
		assertEquals("own", row.getQString("name"));
		assertEquals("3", row.getQString("qty"));
		assertEquals(3, row.getQInt("qty"));
		assertEquals("2024-03-15 10:20:30", row.getQDate("born").getString("yyyy-MM-dd HH:mm:ss"));
		assertEquals(2.5, row.getQDouble("price"));
		assertTrue(row.getQBoolean("active"));
		assertArrayEquals("xyz".getBytes(), row.getQBytes("data"));
		assertEquals(1, ((SInt)row.getQObject("id")).value);
		assertFalse(row.isQNull("qty"));
		assertFalse(row.isQNull("name"));
	}

	@Test
	void sortsRows() throws Exception
	{
		SDBDataset ds = dataset();
		ds.setRowsFromQuery(select("select id, name, qty, price from Stock order by id"), null, true);
		ds.appendRow().set("id", 4);
		// Keys are split by ";" with "-" for descending: qty descending, then price, puts id 3
		// (price 1) before id 1 (2.5), and row 4 with neither sorts last. The range 0, -1 covers
		// all rows, and 1, 2 sorts only those two rows.
		ds.sortRowsByDouble("-qty;price", 0, -1);
		assertEquals("3 1 2 4", ds.getRow(0).getInt("id") + " " + ds.getRow(1).getInt("id") + " " + ds.getRow(2).getInt("id") + " " + ds.getRow(3).getInt("id"));
		ds.sortRowsByDouble("price", 1, 2);
		assertEquals("3 1 2 4", ds.getRow(0).getInt("id") + " " + ds.getRow(1).getInt("id") + " " + ds.getRow(2).getInt("id") + " " + ds.getRow(3).getInt("id"));
		ds.sortRowsByDouble("-price", 1, 2);
		assertEquals("3 2 1 4", ds.getRow(0).getInt("id") + " " + ds.getRow(1).getInt("id") + " " + ds.getRow(2).getInt("id") + " " + ds.getRow(3).getInt("id"));
		ds.sortRowsByDouble("id", 0, 2);
		assertEquals("1 2 3 4", ds.getRow(0).getInt("id") + " " + ds.getRow(1).getInt("id") + " " + ds.getRow(2).getInt("id") + " " + ds.getRow(3).getInt("id"));
		// Sorting by the text column name still orders rows 0 to 2 as a, b, c.
		ds.sortRowsByDouble("name", 0, 2);
		assertEquals("a b c", ds.getRow(0).getString("name") + " " + ds.getRow(1).getString("name") + " " + ds.getRow(2).getString("name"));
	}

	private static String stock()
	{
		SDBQuery q = select("select id, name, qty from Stock order by id");
		SString result = new SString();
		// With true, getString shows a null qty as "null".
		while (q.next())
			result.append(q.getInt(1) + "=" + q.getString(2) + "/" + q.getString(3, true) + ";");
		return result.str();
	}

	@Test
	void writesRowsBack() throws Exception
	{
		SDBDataset ds = dataset();
		SDBRow row = ds.appendRow();
		row.set("id", 1);
		row.set("name", "changed");
		row = ds.appendRow();
		row.set("id", 9);
		row.set("name", "new-and-too-long");
		row.set("other", "ignored");
		row.set("data", new byte[] { 0, -1, 5 });
		// db_updateRows(true) updates id 1 and inserts id 9; name is cut to the column's eight
		// characters, "other" is not written, and the bytes are stored unchanged.
		ds.db_updateRows(true);
		assertEquals("1=changed/3;2=a/1;3=c/3;9=new-and-/null;", stock());
		SDBQuery q = select("select data from Stock where id=9");
		assertTrue(q.next());
		assertArrayEquals(new byte[] { 0, -1, 5 }, q.getBytes(1));

		SDBDataset missing = dataset();
		missing.appendRow().set("id", 10);
		// With false, a key not in the table throws Exception_MissingRegister;
		// db_updateRows(false, true) then changes only qty, leaving name "a".
		assertThrows(SDBDataset.Exception_MissingRegister.class, () -> missing.db_updateRows(false));
		missing.getRow(0).set("id", 2);
		missing.getRow(0).set("qty", 8);
		missing.db_updateRows(false, true);
		assertEquals("1=changed/3;2=a/8;3=c/3;9=new-and-/null;", stock());

		SDBDataset nokey = dataset();
		nokey.appendRow().set("name", "x");
		// A row with no key value fails with this message, while the two db_updateRow_throw calls
		// with true last complete without throwing.
		Exception e = assertThrows(SException.class, () -> nokey.db_updateRows(true));
		assertEquals("<sc>Error in dataset; the field key is in blank id@Stock", e.getMessage());
		nokey.db_updateRow_throw(null, true, false, true);
		nokey.db_updateRow_throw(nokey.appendRow(), true, false, true);

		SDBDataset dup = new SDBDataset("Dup", conn, "Dup", "id");
		dup.appendRow().set("id", 1);
		e = assertThrows(Exception.class, () -> dup.db_updateRows(true));
		// Key 1 matches two Dup rows, so the update fails with a message giving the count 2 and
		// the table; with false last the same row does not throw.
		assertTrue(e.getMessage().contains("registros m\u00faltiples (2)Dup"), e.getMessage());
		dup.db_updateRow_throw(dup.getRow(0), true, false, false);

		SDBRow update = dataset().appendRow();
		update.set("qty", 0);
		update.set("name", "z");
		// updateRow_whereCondition writes the row's fields to every record matching the appended
		// condition and returns null, or an error text starting "<sc>" when the SQL fails.
		assertNull(dataset().updateRow_whereCondition(update, " and id<3"));
		assertEquals("1=z/0;2=z/0;3=c/3;9=new-and-/null;", stock());
		assertTrue(dataset().updateRow_whereCondition(update, " and nope=1").startsWith("<sc>"));

		SDBDataset append = dataset();
		SDBRow added = append.appendRow();
		added.set("id", 1);
		// Inserting an existing key throws a message naming the table and including the query;
		// with a new key the SDate is stored with its time.
		e = assertThrows(SException.class, () -> append.db_appendRow(added));
		assertTrue(e.getMessage().startsWith("<sc>Stock / "), e.getMessage());
		assertTrue(e.getMessage().contains(" Query: "), e.getMessage());
		added.set("id", 20);
		added.set("born", new SDate("01/02/2024 03:04:05"));
		append.db_appendRow(added);
		q = select("select born from Stock where id=20");
		assertTrue(q.next());
		assertEquals("2024-02-01 03:04:05", q.getDateTime(1).getString("yyyy-MM-dd HH:mm:ss"));

		SDBDataset byReference = dataset();
		byReference.queryReferenceData = select("select id from Stock where id=3");
		assertTrue(byReference.queryReferenceData.next());
		SDBRow refRow = byReference.appendRow();
		refRow.set("id", 3);
		refRow.set("name", "viaRef");
		// With a reference query on id 3, db_updateRows(false) changes that row's name and leaves
		// qty 3.
		byReference.db_updateRows(false);
		assertTrue(stock().contains("3=viaRef/3;"));
	}
}
