/*
 * Wraps a W3C DOM document that is either created with one main element or parsed from a string;
 * mainNode is the default parent for add, get and getNode. The constructors never throw: failures
 * are recorded in error, which callers must check with getError. addQueryRows turns each row of an
 * SDBQuery into an element whose children are named after the lowercased column names.
 */
package com.fenritia.slibrary;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public  class SDocument {
	private DocumentBuilderFactory documentBuilderFactory;
	private DocumentBuilder documentBuilder;
	private  Document document;
	public Node mainNode;
	private String error;
	
	public SDocument(String mainTag,String dummy)
	{
		// If createPrepare failed, documentBuilder is null; the resulting exception lands in the
		// catch below and replaces createPrepare's message.
		createPrepare();
		try
		{
			document=documentBuilder.newDocument();
			mainNode=this.add(document, mainTag, null);
		}
		catch (Exception e)
		{
			error="SDocument(): "+e.getMessage();
		}
	}

	public SDocument(String xml)
	{
		createPrepare();
		try
		{
			document=documentBuilder.parse(new InputSource(new StringReader(xml)));
			mainNode=document.getDocumentElement();
		}
		catch (Exception e)
		{
			String xmlCopy="";
			try
			{
				if (xml!=null)
				{
					xmlCopy=xml;
					String str="";
					// Reports each 0x2 character with up to 20 characters of context on each side;
					// for example, one at index 5 quotes characters 0-24.
					for (int i=0;i<xmlCopy.length();i++)
					{
						if (xmlCopy.charAt(i)=='\2')
						{
							int context=20;
							int start=i-context;
							int end=i+context;
							if (start<0) start=0;
							if (end>xmlCopy.length()) end=xmlCopy.length();
							
							str=str+ " - Illegal character 0x2 at location " 
									+ i + " Text="
									+ xmlCopy.substring(start,end);   
						}
					}
					// Angle brackets become dots, and the echoed input is cut to 200 characters
					// before the 0x2 reports are appended.
					xmlCopy=xmlCopy.replaceAll("<",".");
					xmlCopy=xmlCopy.replaceAll(">",".");
					final int MAX=200;
					if (xmlCopy.length()>MAX) xmlCopy=xmlCopy.substring(0,MAX);
					xmlCopy=xmlCopy+str;
				}
			}
			catch (Exception ex)
			{
				xmlCopy=" AV Internal formatting error:"+ex.getMessage();
			}			
			error="Document is not well formatted: "+e.getMessage()+ " XML="+xmlCopy;
		}
	}
	
	private void createPrepare()
	{
		this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// do not resolve external entities or DTDs
			this.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(Exception e)
		{
			// features not supported by this parser
		}
		try
		{
			this.documentBuilder=this.documentBuilderFactory.newDocumentBuilder();
		}
		catch(Exception e)
		{
			error="SDocument: createPrepare";
		}
	}
	
	public String getXml()
	{
		return SXml.serialize(this.document);
	}
	
	public String getError()
	{
		return error;
	}
	
	
	public Node add(String tag,String text) // add to main node
	{
		return this.add(mainNode, tag, text);
	}
	public Node add(Node nodeParent,String tag,String text)
	{
		//NOT ALL POSSIBLE VALUES OK
		if (text==null) text="";
		Node nod=null;
		try
		{
			nod = this.document.createElement(tag);
		}
		catch (Exception e)
		{
			// createElement rejects invalid names; the result is then null and nothing is
			// appended, so callers must handle null.
			nod=null;
		}
		if (nod!=null)
		{
			nodeParent.appendChild(nod);
			text=cleanNodeText(text);
			if (text!=null) nod.appendChild(document.createTextNode(text));
		}
		return nod;
	}
	private String cleanNodeText(String st)
	{
		// Drops characters 2 and 31. A copy is started only at the first such character, so clean
		// input comes back as the same string; 'a', char 2, 'b' becomes "ab".
		if (st==null) return null;
		SString stNew=null;
		for (int i=0;i<st.length();i++)
		{
			boolean illegal=false;
			if (st.charAt(i)==2) illegal=true;  
			else if (st.charAt(i)==31) illegal=true;  
			if (illegal)
			{
				if (stNew==null) stNew=new SString(st.substring(0, i));
			}
			else
			{
				if (stNew!=null) stNew.append(""+st.charAt(i));	
			}
		}
		if (stNew!=null) st=stNew.str();
		return st;
	}
	

	
	
	public String get(String tag)
	{
		return get(this.mainNode,tag);
	}
	public String get(Node nodeParent,String tag)
	{	
		Node node=getNode(nodeParent, tag);

		if (node==null) return null;
		// Returns the first child's text, so an element with no content gives null rather than an
		// empty string.
		if (node.getFirstChild()==null) return null;
		return SDom.getTextContent(node.getFirstChild());
	}
	public Node getNode(String tag)
	{
		return getNode(this.mainNode,tag);
	}
	public Node getNode(Node node,String tag)
	{
		if (node==null) node=mainNode;
		return SDom.getNode(node, tag);
	}
	
	public int addQueryRows(Node nodeParent,String tagAll,String tagRow,SDBQuery query,boolean omitNull,String omitTheseFields)
	{
		// Commas at both ends make the lookup match whole names: "id,name" becomes ",id,name,",
		// and column id is searched as ",id,". Names in the list must be lowercase, because column
		// names are lowercased.
		if (omitTheseFields!=null) omitTheseFields=","+omitTheseFields+",";
		if (nodeParent==null) nodeParent=mainNode;
		Node nodeTable=null;
		int byteCount=0;
		try
		{
			if (query != null)
			{
				// No table element is added for a null query. An exception stops the row loop;
				// rows already added stay in the document, and their total is still returned.
				nodeTable=this.add(nodeParent,tagAll,null);
				while (query.next())
				{
					// Sums the character lengths of the values written for each row.
					byteCount+=this.addQueryRow(nodeTable, tagRow, query,omitNull,omitTheseFields);
				}
			}
		}
		catch (Exception e)
		{
			nodeTable=null;
		}
		return byteCount;
	}
	
	public int addQueryRow(Node nodeTable,String tagRow,SDBQuery query,boolean omitNull,String omitTheseFields)
	{
		Node rowNode=this.add(nodeTable,tagRow,null);
		int byteCount=0;
		// Columns are numbered from 1. Dates use a fixed pattern and a null date becomes empty
		// text; binary columns become Base64 text, or null when there are no bytes.
		for (int c=1;c<=query.getColumnCount();c++)
		{
			String result=null;
			String columnName=query.getColumnName(c).toLowerCase();
			switch (query.queryGetEquivalentType(c))
			{
				case SDBFieldDefinition.TYPE_DATE:
				{
					SDate date=query.getDateTime(c);
					if (date==null) result="";
					else if (date.isNull()) result="";
					else result=date.getString("yyyy/MM/dd HH:mm:ss.SSS");
				}
				break;
				case SDBFieldDefinition.TYPE_BINARY:
				{
					byte[] bytes=query.getBytes(c);
					if (bytes!=null)
					{
						result=new String(SBase64Coder.encode(bytes));
					}
				}
				break;
				default:
				{
					result=query.getString(c,omitNull);
				}
				break;
			}
			boolean includeThis=true;
			if (omitTheseFields!=null) 
			{
				if (omitTheseFields.indexOf(","+columnName+",")>=0)
				{
					includeThis=false;
				}
			}
			// A column is left out if it is in the omit list, or if omitNull is set and it has no
			// value; otherwise add turns a null value into an empty element.
			if (omitNull)
			{
				if (result==null) includeThis=false;
			}
			
			if (includeThis)
			{
				if (result!=null) byteCount+=result.length();
				this.add(rowNode,columnName,result);
			}
		}
		return byteCount;		
	}


	
}
