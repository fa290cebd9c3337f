package com.fenritia.slibrary;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class SXml
{
	public static final String XML_HEADING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	
	private static final boolean formatXml = true;
	
	public static String serialize(Document doc)
	{
		SString xmlOut = new SString();
	    xmlOut.assign(XML_HEADING);
		serialize_continue(doc.getFirstChild(), "", xmlOut);
		return xmlOut.str();
	}
	
	public static void serialize_continue(Node node, String tab, SString xmlOut)
	{
		while (node != null)
		{
			boolean isText = node.getNodeName().matches("#text");
			boolean childIsText = false;
			Node child = node.getFirstChild();
			if (child != null)
			{
				childIsText = child.getNodeName().matches("#text");
			}
			
			if (!isText)
			{
				xmlOut.append(tab);
				xmlOut.append("<" + node.getNodeName() + ">");
				if (!childIsText)
				{
					xmlOut.append("\n");
				}
			}
	
			if (isText)
			{
				xmlOut.append(escapeAmpersand(node.getNodeValue()));
			}
			else
			{
				serialize_continue(child, tab + "	", xmlOut);
			}
			
			if (!isText)
			{
				if (!childIsText)
				{
					xmlOut.append(tab);
				}
				xmlOut.append("</" + node.getNodeName() + ">");
				xmlOut.append("\n");
			}
			
			node = node.getNextSibling();
		}
	}   
	
	public static String serialize1(Document doc, SString xmlOut)
	{
		try
		{
			xmlOut.clear();
	        
			System.setProperty(DOMImplementationRegistry.PROPERTY,"org.apache.xerces.dom.DOMImplementationSourceImpl");
			DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();

			// get an implementation from the registry
			DOMImplementationLS impl = (DOMImplementationLS)registry.getDOMImplementation("LS");

			// create a writer (serializer)
			LSSerializer writer = impl.createLSSerializer();

			xmlOut.assign(writer.writeToString(doc));
			
			{
				// Change a declared UTF-16 encoding to UTF-8
				int i = xmlOut.indexOf("UTF-16");
				if (i > 0)
				{
					xmlOut.delete(i+4,i+4+2);
					xmlOut.insert("8",i+4);
				}
			}
			
			return null;
		}
		catch (Exception e)
		{
			StringWriter eout = new StringWriter();
			e.printStackTrace(new PrintWriter(eout));
			return eout.toString();
		}
	}   

	public static String set(String tag, String value)
	{
		return "<" + tag + ">" + escapeAmpersand(value) + "</" + tag + ">";
	}
	
	public static String set_nEsc(String tag, String value)
	{
		if (value == null)
		{
			value = "";
		}
		return "<" + tag + ">" + value + "</" + tag + ">";
	}
	
	public static void set(SString st, String tag, String value)
	{
		if (value != null)
		{
			value = escapeAmpersand(value);
		}
		
		int i = st.indexOf("<"+tag+">");
		if (i < 0)
		{
			i = st.indexOf("<"+tag+" ");
		}
		if (i >= 0) // found opening tag
		{
			int i1 = st.indexOf(">",i+1);
			String close = "</" + tag + ">";
			int f = st.indexOf(close,i);
			if (f > i1 && i1 > i)
			{
				st.delete(i,f+close.length());
			}
		}
		
		if (value != null)
		{
			st.append("<" + tag + ">" + value + "</" + tag + ">");
		}
	}
	
	public static String get(SString st, String tag)
	{
		return get(st, tag, false, false);
	}
	
	public static String get_nEsc(String st, String tag)
	{
		SString s = new SString(st);

		s.nextStr("<"+tag+">");
		return s.nextStr("</"+tag+">");
	}
	
	public static String get(String st, String tag)
	{
		SString s = new SString(st);
		String ctag = "<"+tag+">";
		
		int i = s.indexOf(ctag);
		if (i < 0)
		{
			return null;
		}
		
		s.delete(0,i+ctag.length());
		return unescapeAmpersand(s.nextStr("</" + tag + ">"));
	}
	
	public static String get(SString st, String tag, boolean raw, boolean remove)
	{
		int i = st.indexOf("<"+tag+">");
		if (i >= 0) // found opening tag
		{
			int i1 = st.indexOf(">",i+1);
			String close = "</" + tag + ">";
			int f = st.indexOf(close,i);
			if (f > i1 && i1 > i)
			{
				String sb = st.substring(i1 + 1,f);
				if (!raw)
				{
					sb = unescapeAmpersand(sb);
				}
				if (remove)
				{
					st.delete(i,f+close.length());
				}
				return sb;
			}
		}
		return null;
	}
	
	public static String escapeAmpersand(String text)
	{
		if (text == null)
		{
			return "";
		}
		
		// Remove characters not allowed in XML 1.0
		if (text.indexOf(1) >= 0)
		{
			text = SString.removeCharacters(text,"\u0001");
		}

		try
		{
			text = text.replaceAll("&" ,"&amp;");
			text = text.replaceAll("<" ,"&lt;");
			text = text.replaceAll(">" ,"&gt;");
			text = text.replaceAll("'", "&apos;");
			text = text.replaceAll("\"","&quot;");
			text = text.replaceAll("	","&#09;");
			text = text.replaceAll("\n","&#10;");
			text = text.replaceAll("\r","&#13;");
		}
		catch (Exception e)
		{
			text = "...error...";
		}
		return text;
	}
	
	public static String unescapeAmpersand(String text)
	{
		if (text == null)
		{
			return "";
		}
		
		try
		{
			text = text.replaceAll("&lt;","<");
			text = text.replaceAll("&gt;",">");
			text = text.replaceAll("&apos;","'");
			text = text.replaceAll("&quot;","\"");
			text = text.replaceAll("&#09;","	");
			text = text.replaceAll("&#10;","\n");
			text = text.replaceAll("&#13;","\r");
			text = text.replaceAll("&amp;","&");
		}
		catch (Exception e)
		{
			text = "...error...";
		}
		return text;
	}
	
	public static final String TAG_SEPARATOR = "/";
	
	public static String getPath(String xml, String tagpath)
	{
		return getPath(true, xml, tagpath);
	}
	
	public static String getPath_nEsc(String xml, String tagpath)
	{
		return getPath(false, xml, tagpath);
	}
	
	public static String getPath(boolean doEscape, String xml, String tagpath)
	{
		SString tags = new SString(tagpath);
		while (tags.length() > 0)
		{
			String tag = tags.nextStr(SXml.TAG_SEPARATOR);
			if (SString.hasChar(tag))
			{
				if (tags.length() <= 0 && doEscape)
				{
					xml = SXml.get(xml, tag);
				}
				else
				{
					xml = SXml.get_nEsc(xml, tag);
				}
			}
		}
		return xml;
	}
}
