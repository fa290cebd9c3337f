/*
 * Tests SDBQuery's SQL building for the four database types without a server. It covers literals
 * for each value type, dialect functions, row limits, where-condition builders and update
 * statements. Each array holds results in SDBType index order, 0 to 3. One test runs some of the
 * built conditions on the test database.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class SDBQuerySqlTest
{
	/**
	 * Builds an unopened query for one type; initializeParams fills the rest of the parameters
	 * from the type name.
	 */
	private static SDBQuery query(int type)
	{
		SDBConnectionParams params = new SDBConnectionParams();
		params.typeName = SDBType.getType(type);
		params.initializeParams();
		SDBConnection connection = new SDBConnection(params, null);
		// As open() leaves it: Oracle's string sizes read it.
		connection.databaseParameters = connection.new DatabaseParameters();
		return new SDBQuery(connection, null);
	}

	private static String[] each(java.util.function.Function<SDBQuery, String> text)
	{
		// A fresh query per type keeps sqlText and prepared parameters from carrying over between
		// dialects.
		String[] result = new String[4];
		for (int type = 0; type < 4; type++)
			result[type] = text.apply(query(type));
		return result;
	}

	@Test
	void writesValuesForEachDialect()
	{
		SDBQuery my = query(SDBType.MYSQL_I);
		// With "=" or "<>" a null becomes " is null" or " is not null"; "==" forces "=null", and a
		// null operator gives the bare value; booleans become 1 and 0.
		assertEquals(" is null", my.objectToSql("=", null));
		assertEquals(" is not null", my.objectToSql("<>", null));
		assertEquals("=null", my.objectToSql("==", null));
		assertEquals("null", my.objectToSql(null, null));
		assertEquals(">5", my.objectToSql(">", new SInt(5)));
		assertEquals("7", my.objectToSql(null, 7));
		assertEquals("1", my.objectToSql(null, new SBoolean(true)));
		assertEquals("0", my.objectToSql(null, new SBoolean(false)));
		assertEquals("='x'", my.objectToSql("=", new SString("x")));
		// Doubles use a dot even when the default locale writes a comma.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals("1.5", my.objectToSql(null, new SDouble(1.5)));
		}
		finally
		{
			Locale.setDefault(locale);
		}

		SDate date = new SDate("15/03/2024 10:20:30");
		// Each dialect writes dates its own way; the last one keeps only the day.
		assertArrayEquals(new String[] { "'20240315 10:20:30.000'", "'2024-03-15 10:20:30'",
				"to_timestamp('2024-03-15 10:20:30.000','YYYY-MM-DD HH24:MI:SS.FF3')", "\"DateTime(\"2024-03-15\") Year to Day\"" },
				each(q -> q.objectToSql(null, date)));
		// Single quotes are doubled in every dialect; only index 1 also escapes backslash and
		// newline.
		assertArrayEquals(new String[] { "='O''Ne\\l\n'", "='O''Ne\\\\l\\n'", "='O''Ne\\l\n'", "='O''Ne\\l\n'" },
				each(q -> q.objectToSql("=", "O'Ne\\l\n")));
		// A length argument cuts the string to at most that many characters before quoting.
		assertEquals("'abcd'", my.objectToSql(null, "abcdef", 4));
		assertEquals("'ab'", my.objectToSql(null, "ab", 4));

		SDBQuery oracle = query(SDBType.ORACLE_I);
		// Without the flag the Oracle limit of 6 keeps six characters; with
		// oracle_takes_2bytes_some_characters set it keeps only "ñan", and without a limit the
		// flag changes nothing.
		assertEquals("'\u00f1and\u00fa/'", oracle.objectToSql(null, "\u00f1and\u00fa/x", 6));
		oracle.sdbConnection.databaseParameters.oracle_takes_2bytes_some_characters = true;
		assertEquals("'\u00f1an'", oracle.objectToSql(null, "\u00f1and\u00fa/x", 6));
		assertEquals("'\u00f1and\u00fa/x'", oracle.objectToSql(null, "\u00f1and\u00fa/x"));

		// Byte arrays become a "?" placeholder and are queued in preparedParameters, cut to the
		// length given: 3 bytes with limit 2 are stored as 2.
		assertEquals("=?", my.objectToSql("=", new byte[] { 1, 2 }));
		assertEquals("?", my.objectToSql(null, new byte[] { 1, 2, 3 }, 2));
		assertEquals(2, my.preparedParameters.size());
		assertEquals(2, ((byte[])my.preparedParameters.get(1).object).length);
		assertEquals("'x'", SDBQuery.objectToSql(false, my.sdbConnection, null, "x", -1));
	}

	@Test
	void writesFunctionsForEachDialect()
	{
		assertArrayEquals(new String[] { "Month(d)", "Month(d)", "convert(int,to_char(d,'Month'))", "Month(d)" }, each(q -> q.fn_month("d")));
		// fn_days and fn_daysf differ only for indexes 0 and 3, where fn_daysf subtracts in
		// parentheses in place of datediff.
		assertArrayEquals(new String[] { "datediff(DAY,a,b)", "to_days(b)-to_days(a)", "b-a", "datediff(DAY,a,b)" }, each(q -> q.fn_days("a", "b")));
		assertArrayEquals(new String[] { "(b-a)", "to_days(b)-to_days(a)", "b-a", "(b-a)" }, each(q -> q.fn_daysf("a", "b")));
		assertArrayEquals(new String[] { "left(f,3)right(f,2)len(f)", "left(f,3)right(f,2)length(f)", "left(f,3)right(f,2)length(f)", "left(f,3)right(f,2)length(f)" },
				each(q -> q.fn_left("f", "3") + q.fn_right("f", "2") + q.fn_len("f")));
		assertArrayEquals(new String[] { "convert(int,x)", "int4(x)", "to_number(x)", "convert(int,x)" }, each(q -> q.fn_strToInt("x")));
		assertArrayEquals(new String[] { "Delete ", "Delete from ", "Delete ", "Delete " }, each(q -> q.adapt_getDeleteClause()));
		assertArrayEquals(new String[] { "x|x", "x|x", "lower(x)|upper(x)", "x|x" }, each(q -> q.adapt_addToLowerCaseIfNeeded("x") + "|" + q.adapt_addToUpperCaseIfNeeded("x")));
		assertArrayEquals(new String[] { "EXCEPT", "EXCEPT", "MINUS", "EXCEPT" }, each(q -> q.adapt_except()));
		assertArrayEquals(new String[] { "COALESCE(v,0)", "IFNULL(v,0)", "NVL(v,0)", "COALESCE(v,0)" }, each(q -> q.adapt_nullToZero("v")));
		assertArrayEquals(new String[] { "cast(newid() as varchar(48))", "newid()", "rawtohex(sys_guid())", "newid()" }, each(q -> q.adapt_getUID()));
		assertArrayEquals(new String[] { "+", "+", " || ", "+" }, each(q -> q.adapt_concatenate()));
		assertArrayEquals(new String[] { "len(v)", "length(v)", "length(v)", "len(v)" }, each(q -> q.adapt_fieldLength("v")));
		assertArrayEquals(new String[] { "f", "f", "Upper(f)", "f" }, each(q -> q.fieldCase("f")));
		// The expression takes the largest value with prefix P, adds one to its last three digits
		// and pads to three; index 2 returns just the field.
		assertEquals("P(RIGHT('000'+ CONVERT(VARCHAR,convert(int,right((select max(c) from T where c like 'P%'),3))+1),3))", query(0).adapt_next_value("c", "P", 3, "T"));
		assertEquals("c", query(2).adapt_next_value("c", "P", 3, "T"));
		// like is used only when the pattern holds "%"; otherwise it is an equality.
		assertEquals("f like 'a%'", query(1).adapt_like("f", "a%"));
		assertEquals("f='a'", query(1).adapt_like("f", "a"));

		SDBQuery q = query(1);
		// The clause methods append to sqlText: index 1's delete clause includes "from", and both
		// update methods append "Update ".
		q.adapt_addDeleteClause();
		q.append("t;");
		q.addUpdateClause();
		q.adapt_addUpdateClause();
		assertEquals("Delete from t;Update Update ", q.sqlText.str());
	}

	@Test
	void limitsQueriesForEachDialect()
	{
		// Limits are "top n", "limit 0,n", a rownum wrapper, or nothing for index 3; the marker
		// line that assign puts first is stripped before comparing, and a negative limit leaves
		// the text alone.
		assertArrayEquals(new String[] { "Select top 10 a from t", "Select a from t limit 0,10", "Select * from (\nSelect a from t\n) where rownum<=10", "Select a from t" },
				each(q -> {
					q.assign("t", "Select a from t");
					q.adapt_adjustQuerySetLimit(10);
					return q.sqlText.str().replaceFirst("^-- @@\\{\\d+\\}t\n", "");
				}));
		SDBQuery q = query(0);
		q.append("select a");
		q.adapt_adjustQuerySetLimit(-1);
		assertEquals("select a", q.sqlText.str());
	}

	@Test
	void buildsWhereConditions()
	{
		SDBQuery q = query(1);
		// Empty items are skipped and quotes are doubled.
		assertEquals("'a','b''c'", q.where_collectionToSQLList("a;;b'c"));
		// A trailing "*" or "%" makes an item a like prefix; with true every item is one, and
		// empty input gives no condition.
		assertEquals(" and (f='a' or f like 'b%')", q.where_likeCollection("f", "a;b*;"));
		assertEquals(" and (f like 'a%' or f like 'b%')", q.where_likeCollection("f", "a;b%", true));
		assertEquals("", q.where_likeCollection("f", ""));
		// Each item matches a semicolon-separated field when alone, first, last or in the middle.
		// Items may be split by comma or semicolon. False, false joins them with or inside " and
		// (...)". True, false joins them with and, unwrapped; true, true joins with and, wrapped.
		String one = "(f='a' or f like 'a;%' or f like '%;a' or f like '%;a;%')";
		String two = "(f='b' or f like 'b;%' or f like '%;b' or f like '%;b;%')";
		assertEquals(" and (" + one + " or " + two + ")", q.where_in_Collection_likeSemicolumn("f", "a,b", false, false));
		assertEquals(one + " and " + two, q.where_in_Collection_likeSemicolumn("f", "a;b", true, false));
		assertEquals(" and (" + one + " and " + two + ")", q.where_in_Collection_likeSemicolumn("f", "a;b", true, true));
		// With false, items that parse as numbers stay numbers ("1e3" becomes 1000) and others are
		// quoted; with true all are quoted untrimmed (' 2'). A last argument of true adds " and ",
		// and separators alone give no condition.
		assertEquals(" and  f in (1,2,1000,'x')", q.where_in_Collection("f", false, "1, 2;1e3;x", true));
		assertEquals(" f in ('1',' 2')", q.where_in_Collection("f", true, "1, 2", false));
		assertEquals("", q.where_in_Collection("f", true, ";", true));
		// The text is split on spaces, and each word must appear in one of the fields; "*" means
		// no filter, empty or null text gives 0=1, and no fields give no condition.
		assertEquals("(f1 like '%ab%' or f2 like '%ab%') and (f1 like '%cd%' or f2 like '%cd%')", q.where_search("ab  cd", "f1,f2", false));
		assertEquals(" and (f like '%a''b%')", q.where_search("a'b", "f", true));
		assertEquals("", q.where_search("*", "f", true));
		assertEquals(" and 0=1", q.where_search("", "f", true));
		assertEquals("0=1", q.where_search(null, "f", false));
		assertEquals("", q.where_search("x", "", true));
		assertEquals(" and (f like '%ab%')", q.where_search(" ab", "f", true));

		// The condition goes before group by or order by in any letter case, or at the end; an
		// empty one changes nothing.
		q.append("select * from t where a=1 group by b order by b");
		q.addConditionAfterWhere("and c=2");
		assertEquals("select * from t where a=1 and c=2 group by b order by b", q.sqlText.str());
		q.assign("t", "select * from t where a=1 Order By b");
		q.addConditionAfterWhere("and c=2");
		assertTrue(q.sqlText.str().endsWith("select * from t where a=1 and c=2 Order By b"));
		q.sqlText.assign("select * from t where a=1");
		q.addConditionAfterWhere("and c=2");
		q.addConditionAfterWhere("");
		assertEquals("select * from t where a=1 and c=2", q.sqlText.str());
		q.sqlText.assign("select w from T where id>0 group by w");
		q.addConditionAfterWhere("and id>1");
		assertEquals("select w from T where id>0 and id>1 group by w", q.sqlText.str());
	}

	@Test
	void runsMySqlConditionsOnMariaDb()
	{
		// Only id 1 has both "apple" and "pie" in w or tags; the tags condition matches ids 1 and
		// 3, and the quoted "O'Neil" adds id 4, so the count is 3.
		SDBConnection conn = TestDatabase.open();
		TestDatabase.run(conn, "drop table if exists Words", "create table Words (id int, w varchar(20), tags varchar(20))",
				"insert into Words values (1, 'apple pie', 'a;b'), (2, 'apple', 'b'), (3, 'pear', 'c;a'), (4, 'O''Neil', 'x')");
		try
		{
			SDBQuery q = new SDBQuery(conn, null);
			q.assign("w", "select id from Words where 1=1" + q.where_search("apple pie", "w,tags", true)
					+ q.where_in_Collection("id", false, "1,2,3", true) + " order by id");
			assertNull(q.open(true));
			assertTrue(q.next());
			assertEquals(1, q.getInt(1));
			assertFalse(q.next());

			q.assign("w", "select count(*) from Words where 1=1" + q.where_in_Collection_likeSemicolumn("tags", "a", false, true)
					+ " or w" + q.objectToSql("=", "O'Neil"));
			assertNull(q.open(true));
			assertTrue(q.next());
			assertEquals(3, q.getInt(1));
		}
		finally
		{
			TestDatabase.run(conn, "drop table Words");
			conn.close();
		}
	}

	@Test
	void buildsStatementsAndComparesText()
	{
		// Index 2 builds a correlated subquery; the others share the update-from-join form.
		assertArrayEquals(new String[] {
				"update T set f=t2.fieldvalue from T a ,(select k,v as fieldvalue from S) t2 where a.id=t2.k and x=1",
				"update T set f=t2.fieldvalue from T a ,(select k,v as fieldvalue from S) t2 where a.id=t2.k and x=1",
				"update T a set f=(v from S and a.id=k) where 1=1  and x=1",
				"update T set f=t2.fieldvalue from T a ,(select k,v as fieldvalue from S) t2 where a.id=t2.k and x=1" },
				each(q -> q.generateComplexUpdate("T", "a", "f", "v", "from S", "id", "k", " and x=1")));

		// getEquivalentType maps JDBC types to the library's codes; NVARCHAR is not mapped and
		// gives 0.
		assertEquals(1, SDBQuery.getEquivalentType(Types.VARCHAR));
		assertEquals(3, SDBQuery.getEquivalentType(Types.BIGINT));
		assertEquals(5, SDBQuery.getEquivalentType(Types.BIT));
		assertEquals(6, SDBQuery.getEquivalentType(Types.DECIMAL));
		assertEquals(9, SDBQuery.getEquivalentType(Types.TIMESTAMP));
		assertEquals(9, SDBQuery.getEquivalentType(Types.OTHER));
		assertEquals(15, SDBQuery.getEquivalentType(Types.CLOB));
		assertEquals(0, SDBQuery.getEquivalentType(Types.NVARCHAR));

		// addIslandComment wraps the text between "-- >>" and "<<" marker lines, and StringCompare
		// treats null like the empty string.
		assertEquals("\n\n-- >>c\nselect 1\n-- c<<\n\n", SDBQuery.addIslandComment("c", "select 1"));
		assertEquals(1, SDBQuery.StringCompare("a", null));
		assertEquals(0, SDBQuery.StringCompare("", null));
		assertEquals(-1, SDBQuery.StringCompare(null, "a"));
		assertEquals(0, SDBQuery.StringCompare("b", "b"));
		assertTrue(SDBQuery.StringCompare("a", "b") < 0);
	}
}
