/*
 * Tests ListStringSet, a list of named StringSet entries, and StringSet itself. It covers lookups
 * by name and index, insertion, and padding when setting past the end. It also covers the mode
 * that keeps duplicates and the name=value text used for files and strings.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListStringSetTest
{
	@Test
	void keepsNamedObjects(@TempDir Path dir) throws Exception
	{
		ListStringSet list = new ListStringSet();
		// With the default constructor names are unique, so adding "b" again returns the same
		// StringSet with its value replaced, and size stays 2.
		StringSet b = list.add("b", "1");
		list.add("a", new SString("2"));
		assertSame(b, list.add("b", "3"));
		assertEquals(2, list.size());
		assertEquals("3", list.getString("b"));
		assertEquals("2", list.getString("a"));
		assertEquals("a", list.get(0).name);
		assertNull(list.get(5));
		assertNull(list.get("z"));
		assertNull(list.get((String)null));
		// The default list keeps entries ordered by name, so insert ignores the index: "c" lands
		// at 2, after "a" and "b".
		list.insert(0, "c", "4");
		assertEquals("c", list.get(2).name);
		list.remove("a");
		assertNull(list.get("a"));
		list.set(0, "b2", "5");
		assertEquals("5", list.getString("b2"));
		list.remove(0);
		assertEquals("c", list.get(0).name);
		// Setting index 3 on a one-entry list pads it to four entries, and the new entry is found
		// by name; the call runs under a five-second timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.set(3, "z", "6"));
		assertEquals(4, list.size());
		assertEquals("6", list.getString("z"));

		// With false, duplicate names are kept and insert honours the index; getString returns the
		// first "b", and set(5) pads with unnamed entries, so index 3 has a null name.
		ListStringSet plain = new ListStringSet(false);
		plain.add("b", "1");
		plain.add("b", "2");
		plain.insert(0, "a", "0");
		assertEquals(3, plain.size());
		assertEquals("a", plain.get(0).name);
		assertEquals("1", plain.getString("b"));
		plain.set(5, "e", "5");
		assertEquals(6, plain.size());
		assertNull(plain.get(3).name);
		assertEquals("5", plain.getString("e"));
		plain.clear();
		assertEquals(0, plain.size());

		ListStringSet saved = new ListStringSet();
		saved.add("k", "v 1");
		saved.add("n", 7);
		String file = dir.resolve("set.txt").toString();
		// saveToFile and loadFromFile return null on success and an error text otherwise; lines
		// are joined by CRLF with no final break, and the non-string value 7 is written as empty.
		assertNull(saved.saveToFile(file));
		assertEquals("k=v 1\r\nn=", Files.readString(dir.resolve("set.txt")));
		ListStringSet back = new ListStringSet();
		assertNull(back.loadFromFile(file));
		assertEquals("v 1", back.getString("k"));
		assertEquals("", back.getString("n"));
		assertNotNull(back.loadFromFile(dir.resolve("none").toString()));

		// With prefix "app." and true, only names with the prefix are kept and whatever follows a
		// space in a name is dropped, so "app.x 1" becomes "app.x"; the load replaces k and n,
		// leaving size 2.
		back.loadFromString(new SString("app.x 1 = a \n other = b\napp.y=c"), "app.", true);
		assertEquals(2, back.size());
		assertEquals("a", back.getString("app.x"));
		assertEquals("c", back.getString("app.y"));
		back.loadFromString(new SString(" d = e "));
		assertEquals("e", back.getString("d"));
	}

	@Test
	void readsStringSets()
	{
		SString xml = new SString("<a>x &amp; y</a>");
		// getXmlValue reads a tag only from an SString value, decoding &amp;; a plain String gives
		// null, and getString gives null for a value that is not a string, such as 5.
		assertEquals("x & y", new StringSet("n", xml).getXmlValue("a"));
		assertNull(new StringSet("n", xml).getXmlValue("b"));
		assertNull(new StringSet("n", "<a>1</a>").getXmlValue("a"));
		assertEquals("<a>x &amp; y</a>", new StringSet("n", xml).getString());
		assertNull(new StringSet("n", 5).getString());
		assertNull(new StringSet("n", null).getString());
	}
}
