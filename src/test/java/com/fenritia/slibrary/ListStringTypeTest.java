/*
 * Tests ListStringType, a generic list of named values that behaves like ListStringSet. By default
 * names are unique and sorted; built with false it keeps insertion order and duplicates. It also
 * covers padding on set past the end and name=value text files.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListStringTypeTest
{
	@Test
	void keepsTypedNamedValues(@TempDir Path dir)
	{
		ListStringType<Integer> list = new ListStringType<Integer>();
		list.add("b", 2);
		list.add("a", 1);
		list.add("b", 3);
		assertEquals(2, list.size());
		// Re-adding "b" replaces its value; index 0 holds "a" because names are sorted, and
		// getString gives null for a value that is not a String.
		assertEquals(3, list.get("b"));
		assertEquals(1, list.get(0));
		assertNull(list.get(9));
		assertNull(list.get("z"));
		assertEquals("b", list.getSet(1).name);
		assertEquals(3, list.getSet("b").type);
		assertNull(list.getSet("z"));
		assertNull(list.getString("a"));
		list.insert(0, "c", 4);
		assertEquals(4, list.get(2));
		list.remove("a");
		list.set(0, "b2", 5);
		assertEquals(5, list.get("b2"));
		list.remove(1);
		assertEquals(1, list.size());
		// set(3) on a one-entry list pads it to four entries, run under a five-second timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.set(3, "z", 6));
		assertEquals(4, list.size());
		assertEquals(6, list.get("z"));

		ListStringType<String> plain = new ListStringType<String>(false);
		plain.add("x", "1");
		plain.add("x", "2");
		plain.insert(0, "w", "0");
		assertEquals("w", plain.getSet(0).name);
		assertEquals("1", plain.getString("x"));
		plain.set(4, "y", "4");
		assertEquals(5, plain.size());

		String file = dir.resolve("t.txt").toString();
		assertNull(plain.saveToFile(file));
		ListStringType<String> back = new ListStringType<String>();
		// The saved plain list has two "x" lines; loading it into a unique list keeps the later
		// value, "2".
		assertNull(back.loadFromFile(file));
		assertEquals("2", back.getString("x"));
		assertEquals("4", back.getString("y"));
		back.loadFromString(new SString("p.a x=1\nq=2"), "p.", true);
		assertEquals(1, back.size());
		assertEquals("1", back.get("p.a"));
		back.clear();
		assertEquals(0, back.size());
	}
}
