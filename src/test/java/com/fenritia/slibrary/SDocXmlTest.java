/*
 * Tests SDocXml, which builds XML from slash-separated paths with an optional ":n" child index,
 * renders it with configurable indent and number and date formats, and parses it back. The round
 * trip must reproduce the same text.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SDocXmlTest
{
	@Test
	void buildsAndReadsPathAddressedXml()
	{
		Locale locale = Locale.getDefault();
		// Number output such as "1,234.50" follows the default locale, so the test pins it to US
		// and restores it in the finally block.
		Locale.setDefault(Locale.US);
		try
		{
			SDocXml doc = new SDocXml();
			// Index 2 on "b" first creates empty siblings at 0 and 1, which is why three <b>
			// elements appear.
			doc.addString("a/b:2", "x<y");
			doc.addDouble("a/n", 1234.5);
			doc.addDate("a/d", new SDate(2024, 3, 15));
			doc.setObject("a/s", "1");
			// setObject replaces the existing "s" value, so only <s>2</s> is written. addObject on
			// "m" appends a second element instead.
			doc.setObject("a/s", "2");
			doc.addString("a/m", "p");
			doc.addObject("a/m", new SString("q"));
			// An Integer is not written as text, so <o> comes out empty.
			doc.addObject("a/o", 5);
			String xml = doc.getXml();
			assertEquals("<?xml version='1.0' encoding='UTF-8' ?>\n<data>\n    <a>\n"
					+ "        <b></b>\n        <b></b>\n        <b>x&lt;y</b>\n        <n>1,234.50</n>\n"
					+ "        <d>2024-03-15</d>\n        <s>2</s>\n        <m>p</m>\n        <m>q</m>\n        <o></o>\n"
					+ "    </a>\n</data>\n", xml);
			assertEquals("q", doc.getString("a/m:1"));
			// getString returns null for a node written by addDouble.
			assertNull(doc.getString("a/n"));
			assertNull(doc.addObject("", "x"));

			SDocXml back = new SDocXml();
			back.populateFromXml(xml);
			assertEquals("x<y", back.getString("a/b:2"));
			assertNull(back.getString("a/b"));
			assertEquals("1,234.50", back.getString("a/n"));
			assertEquals("p", back.getString("a/m"));
			// Nine children: three b, then n, d, s, two m and o. Index 4 is therefore d.
			assertEquals(9, back.getNode("a").getChildSize());
			assertEquals("d", back.getNode("a").getChild(4).getTag());
			assertNull(back.getNode("a/zz"));
			assertEquals(xml, back.getXml());

			SDocXml custom = new SDocXml("<?xml version='1.0'?>", "root");
			custom.setFormatTabulator("\t");
			custom.setFormatDouble("0.0");
			custom.setFormatDate("dd/MM/yyyy");
			custom.addDouble("x/n", 2);
			custom.addDate("x/d", new SDate(2024, 3, 15));
			assertEquals("<?xml version='1.0'?>\n<root>\n\t<x>\n\t\t<n>2.0</n>\n\t\t<d>15/03/2024</d>\n\t</x>\n</root>\n", custom.getXml());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}
