/*
 * Exercises SDBQuery against a live Items table. The table is created once for the class and
 * dropped after all tests, and every test shares one static connection. Tests build queries
 * through select, then open them, move the cursor and read typed values, bind parameters, and
 * interrupt long statements by a timeout or by abort from another thread. The open call returns
 * null on success and an error text otherwise, and openOk records the outcome.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDBQueryTest
{
	/**
	 * Opened in createItems and closed in dropItems, so no test may close it.
	 */
	private static SDBConnection conn;

	@BeforeAll
	static void createItems()
	{
		conn = TestDatabase.open();
		// Each row carries the edge cases read later: row 1 has a null qty and a blob, row 2 has
		// active false and null data, and row 3 has null born and active and an escaped apostrophe
		// in its name.
		TestDatabase.run(conn, "drop table if exists Items",
				"create table Items (id int primary key, name varchar(40), price double, born datetime, active bit, data longblob, qty int)",
				"insert into Items values (1, 'Ann', 12.5, '2024-03-15 10:20:30', 1, 'abc', null)",
				"insert into Items values (2, 'Zed2', 0.25, '2024-01-02 00:00:00', 0, null, 7)",
				"insert into Items values (3, 'O''Neil', -1, null, null, null, 0)");
	}

	@AfterAll
	static void dropItems()
	{
		TestDatabase.run(conn, "drop table Items");
		conn.close();
	}

	/**
	 * The name Items given here appears in the generated SQL header that queriesAndReadsRows
	 * checks.
	 */
	private static SDBQuery select(String sql)
	{
		SDBQuery query = new SDBQuery(conn, null);
		query.assign("Items", sql);
		return query;
	}

	@Test
	void queriesAndReadsRows()
	{
		// The eighth column is an unnamed expression, which is expected to be called col_8 and to
		// read 25.0 from row 1's price of 12.5.
		SDBQuery q = select("select id, name, price, born, active, data, qty, price*2 from Items");
		q.append(" order by id");
		q.setOperation_ReadAny();
		assertTrue(q.sqlText.str().startsWith("-- @@{" + q.query_id + "}Items\nselect"));
		// In these tests the row count is known only after setOperation_ReadAny: here it is 3,
		// while the forward query below reports -1.
		assertNull(q.open(true));
		assertTrue(q.openOk);
		assertEquals(3, q.getCount());
		assertEquals(SDBQuery.POSITION_BEFORE_FIRST, q.getRow());
		assertTrue(q.next());
		assertEquals(1, q.getRow());

		assertEquals(1, q.getInt(1));
		assertEquals("Ann", q.getString("name"));
		assertEquals(12.5, q.getDouble("price"));
		assertEquals(25.0, q.getDouble(8));
		assertEquals("2024-03-15 10:20:30", q.getDateTime("born").getString("yyyy-MM-dd HH:mm:ss"));
		assertTrue(q.getBoolean("active"));
		assertArrayEquals("abc".getBytes(), q.getBytes("data"));
		assertArrayEquals("abc".getBytes(), q.getBytes(6));
		// qty is SQL null on row 1: getIsNull reports it, getInt falls back to 0 and getObject
		// gives null.
		assertTrue(q.getIsNull("qty"));
		assertFalse(q.getIsNull(1));
		assertEquals(0, q.getInt("qty"));
		assertEquals("1", q.getString(5, true));
		assertEquals("abc", q.getString(6));
		assertNull(q.getString(7, true));
		assertEquals("Mar-15-2024 10:20:30", q.getString(4));

		assertTrue(q.getObject(1) instanceof SInt);
		assertEquals("Ann", q.getObject("name"));
		assertEquals(12.5, ((SDouble)q.getObject(3)).value);
		assertTrue(q.getObject(4) instanceof SDate);
		assertTrue(((SBoolean)q.getObject(5)).value);
		assertArrayEquals("abc".getBytes(), (byte[])q.getObject(6));
		assertNull(q.getObject("qty"));

		assertEquals(8, q.getColumnCount());
		assertEquals("name", q.getColumnName(2));
		assertEquals("col_8", q.getColumnName(8));
		assertEquals(40, q.getColumnPrecision("name"));
		// findColumn ignores case and is 1-based, giving 0 for a miss, whereas getColumnPosition
		// gives -1; getters on an unknown name return defaults instead of throwing.
		assertEquals(2, q.findColumn("NAME"));
		assertEquals(0, q.findColumn("nope"));
		assertEquals(-1, q.getColumnPosition("nope"));
		assertEquals(0, q.getInt("nope"));
		assertNull(q.getString("nope"));
		assertTrue(q.getIsNull("nope"));
		assertEquals(1, q.queryGetEquivalentType("name"));
		assertEquals(9, q.queryGetEquivalentType(4));
		assertEquals(15, q.queryGetEquivalentType(6));

		assertTrue(q.absolute(3));
		assertEquals(3, q.getInt("id"));
		assertTrue(q.previous());
		assertEquals(2, q.getRow());
		assertEquals("Ene-02-24", q.getString(4));
		assertFalse(q.getBoolean(5));
		assertNull(q.getBytes("data"));
		assertTrue(q.relative(-1));
		assertEquals(1, q.getInt(1));
		assertFalse(q.relative(5));
		assertEquals(SDBQuery.POSITION_AFTER_LAST, q.getRow());
		assertTrue(q.first());
		assertEquals(1, q.getRow());
		assertTrue(q.absolute(3));
		assertNull(q.getDateTime(4));
		assertTrue(q.getIsNull("active"));
		assertNull(q.getObject("active"));
		assertEquals("O'Neil", q.getString(2));
		assertFalse(q.next());
		q.beforeFirst();
		assertEquals(SDBQuery.POSITION_BEFORE_FIRST, q.getRow());
		// Passing a sentinel position to absolute returns false but still parks the cursor there,
		// so previous from after-last reaches row 3 and next from before-first reaches row 1.
		assertFalse(q.absolute(SDBQuery.POSITION_AFTER_LAST));
		assertEquals(SDBQuery.POSITION_AFTER_LAST, q.getRow());
		assertTrue(q.previous());
		assertEquals(3, q.getRow());
		assertFalse(q.absolute(SDBQuery.POSITION_BEFORE_FIRST));
		assertEquals(SDBQuery.POSITION_BEFORE_FIRST, q.getRow());
		assertTrue(q.next());
		assertEquals(1, q.getRow());
		assertNull(q.closeQuery());
		assertFalse(q.openOk && q.next());

		SDBQuery forward = select("select id from Items order by id");
		assertNull(forward.open(true));
		assertEquals(-1, forward.getCount());
		assertTrue(forward.next());
		assertFalse(forward.previous());

		SDBQuery count = select("update Items set qty=qty where id>1");
		// open(false) runs an update, and getCount gives the affected rows: 2, for ids 2 and 3.
		// The object is then reused by reassigning its SQL and reopening.
		assertNull(count.open(false));
		assertEquals(2, count.getCount());
		count.setOperation_ReadAny();
		count.assign("Items", "select id from Items");
		assertNull(count.open(true));
		assertEquals(3, count.getCount());

		SDBQuery bad = select("select nope from Items");
		// A failing statement returns the database error text, which names the bad column, and
		// leaves the cursor at POSITION_UNKNOWN.
		String error = bad.open(true);
		assertTrue(error.contains("nope"), error);
		assertFalse(bad.openOk);
		assertFalse(bad.next());
		assertEquals(SDBQuery.POSITION_UNKNOWN, bad.getRow());
	}

	@Test
	void adaptsMySqlAliases()
	{
		SDBQuery q = select("select i.name, I.price from Items I, Items J where I.id=2 and J.id=I.id");
		assertNull(q.open(true));
		assertTrue(q.sqlText.str().endsWith("select i.name, i.price from Items i, Items j where i.id=2 and j.id=i.id"), q.sqlText.str());
		assertTrue(q.next());
		assertEquals("Zed2", q.getString(1));

		q = select("select r.name from Items R");
		assertNull(q.open(true));
		assertTrue(q.next());
	}

	@Test
	void bindsParameters()
	{
		SDBQuery q = new SDBQuery(conn, null);
		// addParameter returns text to splice into the SQL and keeps the value for binding at
		// open, so the values need no quoting.
		q.assign("t", "select id from Items where name=" + q.addParameter("Zed2", 0) + " and qty=" + q.addParameter(7, 0));
		assertNull(q.open(true));
		assertTrue(q.next());
		assertEquals(2, q.getInt(1));
		assertFalse(q.next());

		q = new SDBQuery(conn, null);
		// With 3 as the second argument, 'Ann and more' and 'abcdef' still match row 1's 'Ann' and
		// 'abc', which are three long.
		q.assign("t", "select id from Items where name=" + q.addParameter("Ann and more", 3) + " and data" + q.objectToSql("=", "abcdef".getBytes(), 3));
		assertNull(q.open(true));
		assertTrue(q.next());
		assertEquals(1, q.getInt(1));

		q = new SDBQuery(conn, null);
		q.assign("t", "update Items set data=" + q.addParameter(null, 0) + " where id=3");
		assertNull(q.open(false));
		assertEquals(1, q.getCount());
		q.closeQuery();
		assertNull(q.preparedParameters);
	}

	@Test
	void cancelsOnTimeout()
	{
		// sleep(3) would take three seconds; with a 500 ms timeout, open must return an error, set
		// timedOut and return in well under 2.5 seconds.
		SDBQuery q = select("select sleep(3)");
		q.timeOutMiliSeconds = 500;
		long start = System.currentTimeMillis();
		assertNotNull(q.open(true));
		assertTrue(q.timedOut);
		assertTrue(System.currentTimeMillis() - start < 2500);

		q = new SDBQuery(conn, null);
		q.assign("t", "select sleep(" + q.addParameter(3, 0) + ")");
		q.timeOutMiliSeconds = 500;
		start = System.currentTimeMillis();
		assertNotNull(q.open(true));
		assertTrue(q.timedOut);
		assertTrue(System.currentTimeMillis() - start < 2500);

		q = select("select 1");
		q.timeOutMiliSeconds = 2000;
		assertNull(q.open(true));
		assertFalse(q.timedOut);
	}

	@Test
	void abortsOnRequest() throws Exception
	{
		SDBQuery q = select("select sleep(3)");
		// abort is called from a second thread half a second in; open must return early, and
		// timedOut stays false, which keeps an abort apart from a timeout.
		Thread aborter = new Thread(() -> {
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
			q.abort();
		});
		long start = System.currentTimeMillis();
		aborter.start();
		q.open(true);
		aborter.join();
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertFalse(q.timedOut);
	}
}
