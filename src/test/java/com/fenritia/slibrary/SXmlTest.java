package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SXmlTest
{
	@Test
	void setsAndGetsXmlText()
	{
		assertEquals("<a>x &amp; y</a>", SXml.set("a", "x & y"));
		assertEquals("<a></a>", SXml.set_nEsc("a", null));
		SString st = new SString("<a>1</a><b>2</b>");
		SXml.set(st, "a", "3<");
		assertEquals("<b>2</b><a>3&lt;</a>", st.str());
		SXml.set(st, "b", null);
		assertEquals("<a>3&lt;</a>", st.str());

		assertEquals("3<", SXml.get(st, "a"));
		assertEquals("3&lt;", SXml.get(st, "a", true, false));
		assertNull(SXml.get(st, "z"));
		st = new SString("<x>a&amp;b</x>rest");
		assertEquals("a&amp;b", SXml.get(st, "x", true, true));
		assertEquals("rest", st.str());
		assertEquals("a&b", SXml.get("<r><x>a&amp;b</x></r>", "x"));
		assertNull(SXml.get("<r></r>", "x"));
		assertEquals("a&amp;b", SXml.get_nEsc("<x>a&amp;b</x>", "x"));

		String xml = "<r><a><b>x&amp;y</b></a><b>no</b></r>";
		assertEquals("x&y", SXml.getPath(xml, "r/a/b"));
		assertEquals("x&amp;y", SXml.getPath_nEsc(xml, "r/a/b"));
		assertEquals("x&y", SXml.getPath(xml, "/r//a/b"));

		String special = "a<b>'\"\t\n\r&\u0001";
		assertEquals("a&lt;b&gt;&apos;&quot;&#09;&#10;&#13;&amp;", SXml.escapeAmpersand(special));
		assertEquals("a<b>'\"\t\n\r&", SXml.unescapeAmpersand(SXml.escapeAmpersand(special)));
		assertEquals("&lt;", SXml.unescapeAmpersand("&amp;lt;"));
		assertEquals("", SXml.escapeAmpersand(null));
		assertEquals("", SXml.unescapeAmpersand(null));
	}
}
