/*
 * Pairs a name with any object; getString returns text only for String or SString objects, and
 * getXmlValue reads a tag's unescaped content from an SString object through SXml.get.
 */
package com.fenritia.slibrary;

public class StringSet
{
	public String name;
	public Object object;
	
	public StringSet(String name, Object object)
	{
		this.name = name;
		this.object = object;
	}
	
	public String getString()
	{
		if (object == null)
		{
			return null;
		}
		if (object instanceof String)
		{
			return (String)object;
		}
		else if (object instanceof SString)
		{
			return ((SString)object).str();
		}
		else
		{
			return null;
		}
	}
	
	public SString getSString()
	{
		if (object instanceof SString)
		{
			return (SString)object;
		}
		else
		{
			return null;
		}
	}
	
	public String getXmlValue(String tag)
	{
		// A plain String object is not searched, and a missing tag also yields null.
		if (!(object instanceof SString))
		{
			return null;
		}
		else
		{
			SString xml = (SString)object;
			return SXml.get(xml,tag);
		}
	}
}
