package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class SDocumentTest
{
	@Test
	void buildsParsesAndSerializesDocuments()
	{
		SDocument doc = new SDocument("root", null);
		assertNull(doc.getError());
		doc.add("name", "A & B\u0002!");
		Node list = doc.add("list", null);
		doc.add(list, "item", "1");
		doc.add("empty", null);
		assertNull(doc.add("bad tag", "x"));
		assertEquals("A & B!", doc.get("name"));
		assertEquals("1", doc.get(list, "item"));
		assertEquals("1", doc.get(doc.getNode("list"), "item"));
		assertNull(doc.get("none"));
		String xml = doc.getXml();
		assertEquals(SXml.XML_HEADING + "<root>\t<name>A &amp; B!</name>\n\t<list>\t\t<item>1</item>\n</list>\n\t<empty></empty>\n</root>\n", xml);
		assertEquals(SXml.XML_HEADING + "<r>\n\t<a>1</a>\n\t<b>\n\t\t<c>x&lt;</c>\n\t</b>\n</r>\n", new SDocument("<r><a>1</a><b><c>x&lt;</c></b></r>").getXml());

		SDocument parsed = new SDocument(xml);
		assertNull(parsed.getError());
		assertEquals("A & B!", parsed.get("name"));
		assertEquals("1", parsed.get(parsed.getNode("list"), "item"));
		assertNull(parsed.get("empty"));
		assertEquals("1", new SDocument("<!-- c --><r><a>1</a></r>").get("a"));

		SString out = new SString();
		assertNull(SXml.serialize1(doc.mainNode.getOwnerDocument(), out));
		assertTrue(out.str().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), out.str());
		assertTrue(out.str().contains("<name>A &amp; B!</name><list><item>1</item></list>"), out.str());
	}

	@Test
	void reportsMalformedXml()
	{
		SDocument bad = new SDocument("<a><b></a>");
		assertTrue(bad.getError().startsWith("Document is not well formatted: "));
		assertTrue(bad.getError().endsWith(" XML=.a..b../a."), bad.getError());
		bad = new SDocument("<a>x\u0002y</a>");
		assertTrue(bad.getError().contains(" - Illegal character 0x2 at location 4 Text=<a>x\u0002y</a>"), bad.getError());
		assertTrue(new SDocument("<a>" + "x".repeat(300)).getError().length() < 400);
	}

	@Test
	void walksNodes()
	{
		SDocument doc = new SDocument("<r><a>1</a><b><c>2</c></b><b>3</b></r>");
		Node a = doc.getNode("a");
		assertTrue(SDom.isNode(a));
		assertTrue(SDom.isData(a.getFirstChild()));
		assertEquals("1", SDom.getTextContent(a));
		assertEquals("1", SDom.getText(doc.mainNode, "a"));
		assertNull(SDom.getText(doc.mainNode, "z"));
		assertNull(SDom.getNode(null, "a"));
		Node b = SDom.getNode(doc.mainNode, "b");
		assertEquals("2", SDom.getNodeContent(b));
		assertNull(SDom.getNodeContent(null));
		assertEquals("1", SDom.getNodeContentAbsolute(doc.mainNode));
		assertNull(SDom.getNodeContentAbsolute(a));
		assertSame(b, SDom.gotoThisOrFirstNode(a, "b"));
		assertSame(a, SDom.gotoThisOrFirstNode(a, "a"));
		assertNull(SDom.gotoThisOrFirstNode(b, "a"));
		assertEquals("axxb._-", SDom.filterTagName("a1 b._-"));
	}
}
