/*
 * Keeps an in-memory tree of SNode elements, each with a tag, an optional value and ordered
 * children, addressed by paths such as "a:0/b:2". addObject and setObject walk such paths and
 * create missing elements, while getNode and getObject only look them up. getXml writes the tree
 * as indented XML, and populateFromXml rebuilds it from XML text. Values may be String, SString,
 * SDouble or SDate, and the last two are rendered with format_double and format_date. Values read
 * back by parsing are always String.
 */
package com.fenritia.slibrary;

import java.util.ArrayList;

public class SDocXml 
{
	public class SNode
	{
		String tag;
		Object value;
		ArrayList<SNode> childs;
		
		
		public SNode(String tag,Object value)
		{
			this.childs=new ArrayList<SNode>();
			this.tag=tag;
			this.value=value;
		}
		
		/**
		 * With index >= 0 the target is the index-th child carrying this tag: an existing one gets
		 * its value replaced, otherwise empty same-tag nodes are appended as padding first.
		 * Example: with no 'item' children and index 2, two empty 'item' nodes are appended, then
		 * the valued one. A negative index always appends.
		 */
		public SNode addChild(String tag,int index,Object object)
		{
			SNode result=null;
			if (index>=0)
			{
				int inx=-1;
				for (int i=0;i<this.childs.size();i++)
				{
					if (SString.equal(tag,this.childs.get(i).tag)  )
					{
						inx++;
						if (inx>=index)
						{
							if (inx==index) 
							{
								result=this.childs.get(i);
								result.value=object;
							}
							break;
						}
					}
				}
				while (inx<(index-1))
				{
					SNode node=new SNode(tag,null);
					this.childs.add(node);
					inx++;
				}
				if (inx<index)
				{
					SNode node=new SNode(tag,object);
					this.childs.add(node);
					result=node;
				}
				
			}
			else
			{
				SNode anode=new SNode(tag,object);
				this.childs.add(anode);
				result=anode;
			}
			return result;
		}
		

		/**
		 * Counts only children with a matching tag; a negative index returns the last match, and
		 * null means no match at that position.
		 */
		public SNode getNode(String tag,int index) // index<0->dernier enregistrement au besoin
		{
			int inx=index;
			SNode lastNode=null;
			for (int i=0;i<this.childs.size();i++)
			{
				if (SString.equal(this.childs.get(i).tag,tag)  )
				{
					lastNode=this.childs.get(i);
					if (inx==0)  return this.childs.get(i);
					inx--;
				}
			}
			if (index<0) return lastNode; // the last
			return null;
		}
		/**
		 * Returns null for any other value type.
		 */
		public String getValueString()
		{
			String result=null;
			if (this.value instanceof String) result=(String)this.value;
			else if (this.value instanceof SString) result=((SString)this.value).str();
			else if (this.value instanceof SDouble) result=SConvert.numberToStr(SDocXml.this.format_double,((SDouble)this.value).value);
			else if (this.value instanceof SDate) result=((SDate)this.value).getString(SDocXml.this.format_date);
			return result;
		}
	
		public String getTag()
		{
			return this.tag;
		}
		public SNode getChild(int index)
		{
			if (this.childs==null) return null;
			else return this.childs.get(index);
		}
		public int getChildSize()
		{
			if (this.childs==null) return 0;
			else return this.childs.size();
		}

		
	}	
	
	/**
	 * Path syntax: '/' separates levels, and ':' comes before the zero-based position among
	 * same-tag siblings.
	 */
	private static final String TAG_SEPARATOR="/";
	private static final String INDEX_SEPARATOR=":";
	private String format_tabulator="    ";
	private String format_date="yyyy-MM-dd";
	private String format_double="#,###.00";
	
	
	private SNode rootNode;
	/**
	 * Null until populateFromXml finds a '<?...>' declaration or getXml fills in DEFAULT_HEADER.
	 */
	private String header;

		
	public SDocXml(String header,String mainTag)
	{
		this.header=header;
		initialize(mainTag);
	}
	public SDocXml()
	{
		initialize(DEFAULT_MAIN_TAG);		
	}
	public void setFormatTabulator(String format)
	{
		this.format_tabulator=format;
	}
	public void setFormatDate(String format)
	{
		this.format_date=format;
	}
	public void setFormatDouble(String format)
	{
		this.format_double=format;
	}
	
	public void initialize(String mainTag)
	{
		if (mainTag==null) mainTag=DEFAULT_MAIN_TAG;
		this.rootNode=new SNode(mainTag,null);
	}
	
	public SNode addString(String tags,String data)
	{
		return addObject(tags,new SString(data));
	}
	public SNode addDouble(String tags,double data)
	{
		return addObject(tags,new SDouble(data));
	}
	public SNode addDate(String tags,SDate data)
	{
		return addObject(tags,data);
	}
	
	public SNode setObject(String tags,Object object)
	{
		return addObject(true,tags,object);
	}
	
	
	public SNode addObject(String tags,Object object)
	{
		return addObject(false,tags,object);
	}
	//tag:index/tag:index.../tag:index
	public SNode addObject(boolean setUniqueValue,String tags,Object object)
	{
		SNode result=null;
		SString t=new SString(tags);
		SNode parent=this.rootNode;
		// Each pass takes the next 'tag:index' segment. An intermediate segment reuses an existing
		// node (with no index, the last same-tag one) or creates it, and only the final segment
		// receives the value. An empty path returns null.
		while (t.length()>0)
		{
			SString duo=new SString(t.nextStr(TAG_SEPARATOR));
			String tag=duo.nextStr(INDEX_SEPARATOR);
			int index=-1;
			if (duo.length()>0) index=SConvert.strToInt(duo.str());
			// Forcing position 0 makes setObject overwrite the first match instead of appending:
			// calling setObject("a/b", x) twice leaves one b, while calling addObject twice leaves
			// two.
			if (setUniqueValue && index<0) index=0;
			if (t.length()==0)
			{
				result=parent.addChild(tag,index,object);
			}
			else
			{
				SNode node=parent.getNode(tag,index);
				if (node==null) node=parent.addChild(tag,index,null); // non trouvé
				parent=node;
			}
		}
		return result;
	}
	
	final static private String DEFAULT_HEADER="<?xml version='1.0' encoding='UTF-8' ?>";
	final static private String DEFAULT_MAIN_TAG="data";

	public String getXml()
	{
		if (this.header==null) this.header=DEFAULT_HEADER;
		SString result=new SString(this.header+"\n");
		processXmlNode(result,this.rootNode,0);
		return result.str();
	}
	
	private void processXmlNode(SString result,SDocXml.SNode node,int depth)
	{
		SString tab=new SString();
		for (int t=0;t<depth;t++)
		{
			tab.append(this.format_tabulator);
		}
		// A leaf element closes on the same line. An element with children puts each child on its
		// own, deeper-indented line and closes at its own indent. A value is written before any
		// children.
		result.append(tab+"<"+node.tag+">");
		if (node.value!=null)
		{
			String value=node.getValueString();
			result.append(SXml.escapeAmpersand(value));
		}
		if (node.childs.size()>0) 
		{
			result.append("\n");
			for (int n=0;n<node.childs.size();n++)
			{
				processXmlNode(result,node.childs.get(n),depth+1);
			}
			result.append(tab+"</"+node.tag+">\n");			
		}
		else
		{
			result.append("</"+node.tag+">\n");			
		}		
	}
	
	
	public void populateFromXml(String _xml)
	{
		if (_xml==null) return;
		if (_xml.length()==0) return;
		SString xml=new SString(_xml);
		int i=xml.indexOf("<?");
		if (i>=0)
		{
			int f=xml.indexOf(">",i);
			if (f>0)
			{
				header=xml.substring(i, f+1);
				xml.delete(0, f+1);
			}
		}
		// Skips to the first element, uses its whole text between '<' and '>' as the root tag, and
		// takes everything up to the matching closing tag as content.
		xml.nextStr("<");
		String mTag=xml.nextStr(">");
		String inner=xml.nextStr("</"+mTag+">");
		rootNode=new SNode(mTag,null);
		rootNode.value=populateFromXml(rootNode,inner);
	}
		
	private String populateFromXml(SNode node,String _xml)
	{
		SString xml=new SString(_xml);
		SString data=new SString();
		while (xml.length()>0)
		{
			// Text outside child elements accumulates into data; each child element is cut at its
			// matching closing tag and parsed recursively into a new child node.
			data.append(xml.nextStr("<"));
			
			if (xml.length()>0)
			{
				String tag=xml.nextStr(">");
				String inter=xml.nextStr("</"+tag+">");
				SNode n=new SNode(tag,null);
				node.childs.add(n);
				n.value=populateFromXml(n,inter);
			}
		}
		data.trim();
		// Content that is only whitespace yields a null value, so pure container elements carry no
		// value.
		if (data.length()==0) return null;
		else return SXml.unescapeAmpersand(data.str());
	}
	
	public Object getObject(String _tags)
	{
		SNode node=getNode(_tags);
		if (node==null) return null;
		return node.value;
		
	}
	public SNode getNode(String _tags)
	{
		SString tags=new SString(_tags);
		return getNodeRec(this.rootNode,tags);
	}
	private SNode getNodeRec(SNode node,SString tags)
	{
		if (tags.length()==0) return node;
		
		SString duo=new SString(tags.nextStr(TAG_SEPARATOR));
		String tag=duo.nextStr(INDEX_SEPARATOR);
		// Unlike addObject, a missing index here means the first match, not the last. Any absent
		// segment makes the lookup return null, and an empty path returns the root.
		int index=0;
		if (duo.length()>0) index=SConvert.strToInt(duo.str());
		int inx=0;
		for (int i=0;i<node.childs.size();i++)
		{
			SNode n=node.childs.get(i);
			if (SString.equal(n.tag,tag)  )
			{
				if (inx==index)  return getNodeRec(n,tags);
				else inx++;
			}
		}
		return null;
	}
	public String getString(String tags)
	{
		Object obj=getObject(tags);
		// Only text values are returned; SDouble and SDate values give null.
		if (obj instanceof String) return (String)obj;
		if (obj instanceof SString) return ((SString)obj).str();
		return null;
	}
	

}
