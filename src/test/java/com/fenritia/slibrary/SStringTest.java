package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SStringTest
{
	@Test
	void tokenizesAndParsesText()
	{
		SString st = new SString("a,b;c");
		assertEquals("a", st.nextStr(","));
		SBoolean found = new SBoolean(true);
		assertEquals("b;c", st.nextStr("|", found));
		assertFalse(found.value);
		assertEquals("", st.str());
		assertEquals("b", new SString("a,b,c").nextStr(",", 2));
		st = new SString("a AND b");
		assertEquals("a ", st.nextStrIgnoreCase("and"));
		assertEquals(" b", st.str());

		st = new SString("dir/sub/file.txt");
		assertEquals("file.txt", st.nextStrBack("/"));
		assertEquals("dir/sub", st.str());

		st = new SString("f(a,b),'x,y',z");
		assertEquals("f(a,b)", st.nextStrOutsideSymbols(","));
		assertEquals("'x,y'", st.nextStrOutsideSymbols(","));
		assertEquals("z", st.nextStrOutsideSymbols(","));

		SString line = new SString("a;(b;c);\"d;e\"");
		assertEquals("(b;c)", line.param(1, ";"));
		assertEquals("d;e", line.param(2, ";", "\""));
		assertEquals("a;(b;c);\"d;e\"", line.str());

		st = new SString("x=1 y='a b' z=(p q)}");
		assertEquals("1", st.getParName("x"));
		assertEquals("a b", st.getParName("y"));
		assertEquals("(p q)", st.getParName("z"));
		assertNull(st.getParName("w"));
		assertEquals("2", new SString("ab=1 b=2").getParName("b"));

		SString par = new SString("('a;b';1;'it\\'s')");
		assertEquals("a;b", par.parameterParenthesis_getNext());
		assertEquals("1", par.parameterParenthesis_getNext());
		assertEquals("it's", par.parameterParenthesis_getNext());
		assertNull(par.parameterParenthesis_getNext());
	}

	@Test
	void extractsAndFindsOutsideSymbols()
	{
		SString st = new SString("a[b]c");
		SString inner = new SString();
		assertEquals(1, st.extractBetween("[", "]", inner));
		assertEquals("b", inner.str());
		assertEquals("ac", st.str());
		st = new SString("a[b");
		assertEquals(1, st.extractBetween("[", "]", inner));
		assertEquals("", inner.str());
		assertEquals("a[b", st.str());

		st = new SString("'<a>'<b>");
		assertEquals(5, st.extractRemoveOutsideSymbols("<", ">", inner));
		assertEquals("b", inner.str());
		assertEquals("'<a>'", st.str());
		st = new SString("x<y>z");
		assertEquals("y", st.extractBetweenPatterns("<", ">", false));
		assertEquals("x<y>z", st.str());
		assertEquals("y", st.extractBetweenPatterns("<", ">", true));
		assertEquals("xz", st.str());
		assertNull(st.extractBetweenPatterns("<", ">", true));

		assertEquals(8, new SString("(x) 'x' x").indexOfOutsideSymbols("x"));
		assertEquals(7, new SString("\"a\\\"x\" x").indexOfOutsideSymbols("x"));
		assertEquals(-1, new SString("[x] {x}").indexOfOutsideSymbols("x"));
		assertEquals(2, new SString("a WHERE b").indexOfOutsideSymbols("where", 0, true));
	}

	@Test
	void findsWordsAndIgnoresCase()
	{
		SString st = new SString("cat concat cat");
		assertEquals(0, st.indexOfWord("cat", 0, null, false, false));
		assertEquals(11, st.indexOfWord("cat", 1, null, false, false));
		assertEquals(11, st.indexOfWord("CAT", 1, null, true, false));
		assertEquals(6, new SString("a-cat cat").indexOfWord("cat", 0, "-", false, false));

		st = new SString("Hello world WORLD");
		assertEquals(6, st.indexOfIgnoreCase("WORLD"));
		assertEquals(12, st.indexOfIgnoreCase("world", 7));
		assertEquals(12, st.indexOfIgnoreCaseLast("World"));
		assertEquals(-1, st.indexOfIgnoreCase(""));
		assertEquals(7, st.indexOfBackwards("o"));
		assertEquals(4, st.indexOfBackwards("o", 6));
		assertEquals(-1, st.indexOfBackwards("z"));
	}

	@Test
	void editsText()
	{
		SString st = new SString("cat concat cat");
		assertEquals(2, st.replaceText("cat", "dog", false, ""));
		assertEquals("cat concat cat", st.str());
		assertEquals(2, st.replaceText("cat", "dog", true, ""));
		assertEquals("dog concat dog", st.str());
		st = new SString("aXa");
		assertEquals(2, st.replaceText("a", "aa"));
		assertEquals("aaXaa", st.str());
		assertEquals(0, st.replaceText("", "z"));

		st = new SString("a-b-c");
		st.replaceCharacter('-', '_');
		assertEquals("a_b_c", st.str());

		st = new SString(" \t x \n");
		assertEquals(5, st.trim());
		assertEquals("x", st.str());

		st = new SString("abcdef");
		st.delete(1, 3);
		assertEquals("adef", st.str());
		st.delete(2, 99);
		assertEquals("ad", st.str());
		st.insert("XY", 1);
		st.replace(0, 'z');
		assertEquals("zXYd", st.str());

		st = new SString("hELLO-wORLD 2go");
		st.toUpperLowerCase();
		assertEquals("Hello-World 2go", st.str());
		st = new SString("ABCDE");
		assertEquals(4, st.toLowerCase(1, 10));
		assertEquals("Abcde", st.str());

		st = new SString("keep\n// x\r\nnext // y");
		st.removePrefixToEndOfLine("//", false);
		assertEquals("keep\nnext ", st.str());
		st = new SString("a\n//c\n");
		st.removePrefixToEndOfLine("//", false);
		assertEquals("a\n", st.str());
		st = new SString("a '//' b // c\nd");
		st.removePrefixToEndOfLine("//", true);
		assertEquals("a '//' b d", st.str());

		st = new SString("a<!--x-->b<!--y");
		st.deleteBetweenIncluding("<!--", "-->");
		assertEquals("ab<!--y", st.str());

		st = new SString("hello world again");
		assertEquals("hello", st.nextStrLine(10));
		assertEquals("world", st.nextStrLine(10));
		assertEquals("again", st.nextStrLine(10));
		assertEquals("", st.str());
		st = new SString("abcdefghij");
		assertEquals("abcde-", st.nextStrLine(5));
		assertEquals("fghij", st.str());

		SString a = new SString("1"), b = new SString("2");
		a.exchangeText(b);
		assertEquals("2", a.str());
		assertEquals("1", b.str());
	}

	@Test
	void comparesAndTransformsStrings()
	{
		assertTrue(SString.equal(null, ""));
		assertTrue(SString.equal("ab", "ab"));
		assertFalse(SString.equal("ab", "abc"));
		assertFalse(SString.equal("ab", "ba"));
		assertTrue(SString.equalIgnoreCase("AbC", "aBc"));
		assertFalse(SString.equalIgnoreCase("a", null));
		assertTrue(SString.isPrefix("ab", "abc"));
		assertFalse(SString.isPrefix("", "abc"));
		assertTrue(SString.isSuffix("bc", "abc"));
		assertFalse(SString.isSuffix("abcd", "abc"));

		assertTrue(SString.wildEqual("ab*", "abc"));
		assertTrue(SString.wildEqual("a*c", "abc"));
		assertTrue(SString.wildEqual("*", "x"));
		assertTrue(SString.wildEqual("*c", "abc"));
		assertFalse(SString.wildEqual("abc", "abcdef"));
		assertFalse(SString.wildEqual("a*d", "abc"));
		assertTrue(SString.wildEqual(null, ""));
		assertFalse(SString.wildEqual(null, "abc"));
		assertFalse(SString.wildEqual("a*", null));

		assertTrue(SString.isTrue("1"));
		assertTrue(SString.isTrue("si"));
		assertTrue(SString.isTrue("0,75"));
		assertFalse(SString.isTrue("0.25"));
		assertFalse(SString.isTrue("2"));
		assertFalse(SString.isTrue(null));

		assertEquals("b0", SString.addString("a9", 1));
		assertEquals("100", SString.addString("99", 1));
		assertEquals("1aa", SString.addString("zz", 1));
		assertEquals("ae", SString.addString("ab", 3));
		assertEquals("ab", SString.addString("ab", -1));
		assertEquals(3, SString.getDifference("a1", "a4"));
		assertEquals(999, SString.getDifference("a1", "z9"));
		assertEquals(0, SString.getDifference("b", "b"));

		assertTrue(SString.CompareStr(null, "a") < 0);
		assertEquals(0, SString.CompareStr(null, ""));
		assertEquals("x y", SString.trimString(" \tx y\n"));
		assertEquals("", SString.trimString("  "));
		assertNull(SString.trimString(null));
		assertEquals("abc", SString.removeCharacters("a-b_c-", "-_"));
		assertEquals("", SString.removeCharacters(null, "x"));

		assertEquals("\u00e1rbol \u00d1u", SString.Utf8_to_Ascii("\u00c3\u00a1rbol \u00c3\u0091u"));
		assertNull(SString.Utf8_to_Ascii(null));
		assertEquals("abc", SString.Ascii_to_Utf8("abc"));
		assertEquals("\u00c3\u00a1rbol \u00c3\u0091u caf\u00c3\u00a9", SString.Ascii_to_Utf8("\u00e1rbol \u00d1u caf\u00e9"));
		assertEquals("canci\u00f3n ni\u00f1o d\u00eda t\u00fa", SString.Utf8_to_Ascii(SString.Ascii_to_Utf8("canci\u00f3n ni\u00f1o d\u00eda t\u00fa")));
		assertNull(SString.Ascii_to_Utf8(null));
	}

	@Test
	void getDifferenceKeepsItsSign()
	{
		assertEquals(-3, SString.getDifference("a4", "a1"));
	}

	@Test
	void savesAndLoadsBytes(@TempDir Path dir) throws Exception
	{
		byte[] bytes = { 0, 65, -1, (byte)200, 13, 10 };
		SString st = new SString();
		st.append(bytes);
		assertEquals(255, st.charAt(2));
		assertArrayEquals(bytes, st.getBytes());
		String file = dir.resolve("b.bin").toString();
		assertNull(st.saveToFile(file));
		assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("b.bin")));
		SString back = new SString("old");
		assertNull(back.loadFromFile(file));
		assertArrayEquals(bytes, back.getBytes());

		String missing = dir.resolve("none.txt").toString();
		assertEquals("Could not read file: " + missing, back.loadFromFile(missing));
		assertEquals("", back.str());
		String badDir = dir.resolve("no/such.txt").toString();
		assertEquals("Could not write to file: " + badDir, st.saveToFile(badDir));
	}

	@Test
	void detectsContentFormat()
	{
		assertEquals(SString.ContextFormat.TEXT, new SString("plain text\n").getContextFormat());
		assertEquals(SString.ContextFormat.RTF, new SString("{\\rtf1\\ansi Hello}").getContextFormat());
		assertEquals(SString.ContextFormat.PDF, new SString("%PDF-1.4 ...").getContextFormat());
		assertEquals(SString.ContextFormat.UNKNOWN_BINARY, new SString("ab\u0001").getContextFormat());
		assertEquals(SString.ContextFormat.TEXT, new SString("ab\u0001defghijkl").getContextFormat());
		assertEquals(SString.ContextFormat.TEXT, new SString("").getContextFormat());

		SString rtf = new SString("{\\rtf1\\ansi Hello {\\b bold}}");
		rtf.convertRTFToPlain();
		assertEquals("Hello bold", rtf.str().trim());
		SString text = new SString("not {\\rtf");
		text.convertRTFToPlain();
		assertEquals("not {\\rtf", text.str());
	}

	@Test
	void textStartingWithPercentIsNotPdf()
	{
		assertEquals(SString.ContextFormat.TEXT, new SString("%hello world").getContextFormat());
	}
}
