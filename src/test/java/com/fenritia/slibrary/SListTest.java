/*
 * Tests SList, a list of named values. The default form keeps entries ordered by name and replaces
 * the value of a repeated name. The false form keeps insertion order and allows duplicates. Both
 * save to and load from text.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SListTest
{
	@Test
	void keepsTypedNamedValues(@TempDir Path dir)
	{
		SList<String> list = new SList<String>();
		list.add("b", "2");
		list.add("a", "1");
		// Adding an existing name replaces its value and returns that entry, so the size stays 2.
		assertSame(list.add("b", "3").value, list.get("b"));
		assertEquals(2, list.size());
		assertEquals("3", list.get("b"));
		// Index 0 is "a" even though it was added second, because the default list orders by name.
		assertEquals("1", list.get(0));
		assertNull(list.get(9));
		assertNull(list.get("z"));
		assertEquals(-1, list.getRealIndex("z"));
		// The insert position is ignored in the ordered list: "c" still sorts after a and b.
		list.insert(0, "c", "4");
		assertEquals("4", list.get(2));
		list.remove("a");
		list.set(0, "b2", "5");
		assertEquals("5", list.get("b2"));
		list.remove(1);
		assertEquals(1, list.size());
		// Setting past the end pads the list up to index 3, giving size 4. The timeout fails the
		// test instead of hanging if padding never ends.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.set(3, "z", "6"));
		assertEquals(4, list.size());
		assertEquals("6", list.get("z"));

		SList<String> plain = new SList<String>(false);
		plain.add("x", "1");
		plain.add("x", "2");
		plain.insert(0, "w", "0");
		// An index beyond the end appends, so "9" sits at index 3.
		plain.insert(9, "v", "9");
		assertEquals("0", plain.get(0));
		assertEquals("9", plain.get(3));
		assertEquals("1", plain.get("x"));
		plain.set(5, "y", "5");
		assertEquals(6, plain.size());

		String file = dir.resolve("l.txt").toString();
		assertNull(plain.saveToFile(file));
		SList<String> back = new SList<String>();
		assertNull(back.loadFromFile(file));
		// Reloading into an ordered list keeps the later duplicate, so x reads "2".
		assertEquals("2", back.get("x"));
		assertEquals("5", back.get("y"));
		// With true, earlier entries are cleared and only lines starting with "p." are kept.
		back.loadFromString(new SString("p.a x=1\nq=2"), "p.", true);
		assertEquals(1, back.size());
		assertEquals("1", back.get("p.a"));
		// Spaces around names and values are trimmed.
		back.loadFromString(new SString(" d = e \nf=g"));
		assertEquals("e", back.get("d"));
		back.clear();
		assertEquals(0, back.size());
	}
}
