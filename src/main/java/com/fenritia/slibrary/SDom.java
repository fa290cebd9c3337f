/*
 * Static helpers over W3C DOM nodes: finding a direct child by node name, reading the text of its
 * first child, telling text nodes from elements, and turning a string into a usable element name.
 * Lookups return null instead of throwing when a node is missing.
 */
package com.fenritia.slibrary;

import org.w3c.dom.Node;

public class SDom 
{ 
	public final static String INDICATE_TEXT_NODE="#text";
	
	
	public static boolean isData(Node node)
	{
		// DOM gives text nodes the name "#text", which is how text is told apart from elements.
		String tag=node.getNodeName();
		return SString.equal(tag,INDICATE_TEXT_NODE);
	}
	
	public static boolean isNode(Node node)
	{
		return isData(node)==false;
	}
	
	
	public static Node getNode(Node nodeParent,String tag)
	{
		if (nodeParent==null) return null;
		// Only direct children are searched, and the first one with that name wins.
		Node node=nodeParent.getFirstChild();
		while (node!=null)
		{
			if (SString.equal(node.getNodeName(),tag)) return node;
			node=node.getNextSibling();
		}
		return null;
	}
	
	public static String getTextContent(Node node)
	{
		return node.getTextContent();
	}

	public static String getText(Node nodeParent,String tag)
	{	
		Node node=getNode(nodeParent, tag);
		if (node==null) return null;
		if (node.getFirstChild()==null) return null;
		return getTextContent(node.getFirstChild());
	}
	
		
	public static String getNodeContent(Node node)
	{
		if (node==null) return null;
		Node child=node.getFirstChild();
		if (child==null) return null;
		return child.getTextContent();
	}
	/**
	 * Returns text only when the first child has a text child of its own.
	 */
	public static String getNodeContentAbsolute(Node node)
	{
		if (node==null) return null;
		Node child=node.getFirstChild();
		if (child==null) return null;
		Node cchild=SDom.getNode(child, INDICATE_TEXT_NODE);
		if (cchild==null) return null;
		String nodeValue=cchild.getNodeValue();
		if (nodeValue==null) return null;
		return child.getTextContent();
	}
	

	public static String filterTagName(String st)  
	{
		SString str=new SString(st);
		for (int i=str.length()-1;i>=0;i--)
		{
			
			boolean del=true;
			char ch=str.charAt(i);
			// Any character other than an ASCII letter, '.', '_' or '-' becomes 'x', digits
			// included: "a1 b" gives "axxb".
			if (ch>='a' && ch<='z')  del=false;
			else if (ch>='A' && ch<='Z')  del=false;
			else if (ch=='.')  del=false;
			else if (ch=='_')  del=false;
			else if (ch=='-') del=false;
			if (del) str.replace(i, 'x');
		}
		return str.str();
	}
	
	public static Node gotoThisOrFirstNode(Node node,String tag)
	{
		if (node==null) return null;
		// Starts with node itself and moves only across following siblings, never into children.
		while (!SString.equal(tag,node.getNodeName()))
		{
			node=node.getNextSibling();
			if (node==null) return null;
		}
		return node;
		
	}
	
}
