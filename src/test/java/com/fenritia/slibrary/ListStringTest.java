/*
 * Tests ListString in its sorted mode, which is unique and kept in order, and in plain mode, which
 * keeps insertion order and duplicates. It also covers CRLF text and file round trips, name=value
 * parameters, and directory listings filtered by scope, prefix and suffix.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListStringTest
{
	@Test
	void keepsSortedAndUnsortedLists(@TempDir Path dir) throws Exception
	{
		ListString sorted = new ListString(true);
		assertEquals(0, sorted.getIndexEqualOrNext("a"));
		// add returns the index where the string landed: "a" goes before "e" at 0 and "c" between
		// them at 1, while a duplicate "c" returns -1 and is not added.
		assertEquals(0, sorted.add("e"));
		assertEquals(0, sorted.add("a"));
		assertEquals(1, sorted.add("c"));
		assertEquals(-1, sorted.add("c"));
		assertEquals("a\r\nc\r\ne", sorted.getText());
		// getIndexEqualOrNext gives the position of the string or of the first larger one: "d"
		// gives 2 ("e"), "f" gives 3 (past the end), "" gives 0; getIndex and getRealIndex give -1
		// without an exact match.
		assertEquals(1, sorted.getIndexEqualOrNext("c"));
		assertEquals(2, sorted.getIndexEqualOrNext("d"));
		assertEquals(3, sorted.getIndexEqualOrNext("f"));
		assertEquals(0, sorted.getIndexEqualOrNext(""));
		assertEquals(1, sorted.getIndex("c"));
		assertEquals(-1, sorted.getIndex("d"));
		assertEquals(2, sorted.getRealIndex("e"));
		assertEquals(-1, sorted.getRealIndex("f"));
		assertEquals(-1, sorted.getRealIndex(""));

		ListString plain = new ListString();
		plain.add("b");
		plain.add("a");
		// A plain list appends duplicates and returns the new last index; here getIndexEqualOrNext
		// finds exact "a" at 1 and gives -1 for absent "z".
		assertEquals(2, plain.add("b"));
		assertEquals(1, plain.getIndexEqualOrNext("a"));
		assertEquals(-1, plain.getIndexEqualOrNext("z"));
		assertEquals("b", plain.get(0));

		String file = dir.resolve("list.txt").toString();
		assertNull(plain.saveToFile(file));
		assertEquals("b\r\na\r\nb", Files.readString(dir.resolve("list.txt")));
		// The second save uses "\n" as separator; loading that file into a sorted list drops the
		// duplicate "b" and orders the lines.
		assertNull(plain.saveToFile(file, "\n"));
		ListString back = new ListString(true);
		assertNull(back.loadFromFile(file));
		assertEquals("a\r\nb", back.getText());
		// A failed load returns an error text and leaves the list empty, even though it held two
		// entries before.
		assertNotNull(back.loadFromFile(dir.resolve("none").toString()));
		assertEquals(0, back.size());
	}

	@Test
	void storesParameters()
	{
		ListString params = new ListString(true);
		// Values come back whole even when they contain "=", as "x=y" shows, and booleans
		// round-trip; lookups match whole names only, so "nam" does not find "name", and missing
		// names give null or 0.
		params.addParam("name", "x=y");
		params.addParam("on", true);
		params.addParam("off", false);
		params.addParam("nameX", "other");
		assertEquals("x=y", params.getParamString("name"));
		assertTrue(params.getParamBoolean("on"));
		assertFalse(params.getParamBoolean("off"));
		assertNull(params.getParamString("nam"));
		assertNull(params.getParamString("zz"));
		assertEquals(0, params.getParamDouble("missing"));
	}

	@Test
	void doubleParameterRoundTrips()
	{
		ListString params = new ListString(true);
		params.addParam("x", 1.234);
		// A double stored as a parameter must read back exactly as 1.234.
		assertEquals(1.234, params.getParamDouble("x"));
	}

	@Test
	void listsFiles(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("b_one.txt"), "1");
		Files.writeString(dir.resolve("a_two.log"), "2");
		Files.createDirectory(dir.resolve("a_dir"));
		ListString list = new ListString();
		// Each populate_files call replaces the list with entry names in name order, directories
		// included under Scope_All; the third argument keeps names starting with it, the fourth
		// names ending with it, and a missing directory gives an empty list.
		list.populate_files(dir.toString(), ListString.ListString_Scope_All, null, null);
		assertEquals("a_dir\r\na_two.log\r\nb_one.txt", list.getText());
		list.populate_files(dir.toString(), ListString.ListString_Scope_Files, "a_", null);
		assertEquals("a_two.log", list.getText());
		list.populate_files(dir.toString(), ListString.ListString_Scope_Directories, null, null);
		assertEquals("a_dir", list.getText());
		list.populate_files(dir.toString(), ListString.ListString_Scope_Files, null, ".txt");
		assertEquals("b_one.txt", list.getText());
		list.populate_files(dir.resolve("none").toString(), ListString.ListString_Scope_All, null, null);
		assertEquals(0, list.size());
	}
}
