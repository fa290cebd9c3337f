/*
 * Keeps an ordered list of strings that can be filled from a directory listing, a text file or
 * name=value pairs, then read back by index or by name. With the sorted flag set, add inserts each
 * string at the lower bound found by the binary search in getIndexEqualOrNext, so lookups stay
 * logarithmic and duplicates are dropped. Without it, strings are appended and found by a linear
 * scan. The param methods build on this by storing each entry as "name=value" text.
 */
package com.fenritia.slibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListString {
	private List<String> list = new ArrayList<String>();
	private boolean sorted = false;
	//---------------------------------------------------------------------------------------------
	public static final int ListString_Scope_Files = 1;
	public static final int ListString_Scope_Directories = 2;
	public static final int ListString_Scope_All = 3;
	public ListString(){
		this.sorted = false;
	}
	//---------------------------------------------------------------------------------------------
	public ListString(boolean _sorted){
		this.sorted = _sorted;
	}
	//---------------------------------------------------------------------------------------------
	public void populate_files(String directory, int scope, String prefix, String pattern){
		this.list = new ArrayList<String>();
		this.sorted = true;
		
		File folder = new File(directory);
		File[] listOfFiles = folder.listFiles();
		if (listOfFiles != null)
		{
	    	for (int i = 0; i < listOfFiles.length; i++) 
	      	{
	      		String name = listOfFiles[i].getName();
	      		boolean include = true;
	      		if (prefix != null) if (include) include = SString.isPrefix(prefix, name);
	      		if (pattern != null) if (include) include = name.indexOf(pattern)>=0;
	      		if (include){
	      			if (listOfFiles[i].isFile()){
	      				if ((scope == ListString_Scope_Files) || (scope == ListString_Scope_All))
	      					add(name);
	      			}
	      			else
	      			if (listOfFiles[i].isDirectory()){
	      				if ((scope == ListString_Scope_Directories) || (scope == ListString_Scope_All))
	      					add(name);
	      			}
	      		}
	      	}
		}
	}
	//---------------------------------------------------------------------------------------------
	public int getIndexEqualOrNext(String name){
		if (this.sorted)
		{
			if (list.size() == 0) return 0;
			if (SString.CompareStr(name, list.get(list.size() - 1)) > 0) return list.size();
			
			int d = 0;
			int u = list.size() - 1;
			int i;
			int c = -1;
			if (u >= d)
				while (true){
					i = (u + d) / 2;
					c = SString.CompareStr(name, list.get(i));
					if (c <= 0) u = i;
					else
						d = i + 1;
					if (u <= d) break;
				}
			return d;
		}
		else
		{
			for (int i = 0; i < this.list.size(); i++)
				if (SString.equal(list.get(i), name))
					return i;
			return -1;
		}
	}
	
	/**
	 * Returns an index only for an exact match, and -1 for an empty list, a null or empty name, or
	 * a search that lands past the end or on another string.
	 */
	public int getRealIndex(String name)
	{
		if (this.list.size() == 0) return -1;
		if (name == null) return -1;
		if (name.length() == 0) return -1;
		
		int i = getIndexEqualOrNext(name);
		if (i >= this.list.size())
			return -1;
		if (nameEqual(i, name))
			return i;
		else
			return -1;
	}
	
	private boolean nameEqual(int index, String name) {
		
		if (index < 0) return false;
		
		if ((index < this.list.size()) && (index >= 0))
			return SString.equal(this.list.get(index), name);
		else
			return false;
	}
	
	/**
	 * Sorted mode returns the insert position, or -1 when the string is already present and
	 * nothing is added.
	 */
	public int add(String name)
	{
		int index = -1;
		if (this.sorted)
		{
			int i = getIndexEqualOrNext(name);
			if (!nameEqual(i, name))
			{
				if (i < list.size())
				{
					index = i;
					list.add(i, name);
				}
				else
				{
					index = list.size();
					list.add(name);
				}
			}
		}
		else
		{
			index = list.size();
			list.add(name);
		}
		
		return index;
	}
	
	/**
	 * Places text at index directly, without the sorted placement that add(String) uses.
	 */
	public void insert(int index, String text){
		this.list.add(index, text);
	}
	
	public void set(int index, String text){
		this.list.set(index, text);
	}
	
	public void add(int index, String text){
		this.list.add(index, text);
	}
	
	public int getIndex(String name)
	{
		int i = getIndexEqualOrNext(name);
		if (nameEqual(i, name))
			return i;
		else
			return -1;
	}
	
	public String saveToFile(String file){
		return saveToFile( file, SConstant.NL);
	}
	/**
	 * Puts eof between entries but not after the last one, and writes null entries as empty text.
	 */
	public String saveToFile(String file, String eof)
	{
		SString st = new SString();
		for (int i = 0; i < this.list.size(); i++)
		{
			String val = this.list.get(i);
			if (val == null) val = "";
			st.append(val);
			if (i < this.list.size() - 1)
				st.append(eof);				
		}
		return st.saveToFile(file);
	}
	/**
	 * Splits the text at "\n" and strips a trailing '\r', so LF and CRLF files both load. Each
	 * line goes through add, so a sorted list reorders lines and drops duplicates. Returns the
	 * load error, and leaves the list empty when loading fails.
	 */
	public String loadFromFile(String file)
	{
		this.list.clear();

		SString st = new SString();
		SString sb = new SString();
		String
		error = st.loadFromFile(file);
		if (SString.isClear(error))
			while (st.length() > 0)
			{
				sb.assign(st.nextStr("\n"));
				if (sb.length() > 0)
					if (sb.charAt(sb.length() - 1) == '\r')
						sb.delete(sb.length() - 1, sb.length());
				add(sb.str());
			}
		return error;
	}
	
	public String get(int index){
		return this.list.get(index);
	}
	
	public int size(){
		return this.list.size();
	}
	
	public void remove(int index){
		this.list.remove(index);
	}
	
	public String getText(){
		SString result = new SString();
		for (int i = 0; i < this.list.size(); i++){
			if (i > 0){
				result.append("\r\n");
			}
			result.append(this.list.get(i));
		}
		return result.str();
	}
	
	public void clear()
	{
		this.list.clear();
	}
	/**
	 * Searches for param+"=", so in a sorted list the lower bound lands on the "param=..." entry.
	 * For [a=1, b=2] and "b", index 1 is found, the text before "=" is "b" and "2" is returned;
	 * any other name gives null.
	 */
	public String getParamString(String param){
		int i = this.getIndexEqualOrNext(param + "=");
		if (i < 0) return null;
		if (i >= this.size()) return null;
		SString st = new SString(this.get(i));
		String par = st.nextStr("=");
		if (SString.equal(par, param))
			return st.str();
		return null;
	}
	public boolean getParamBoolean(String param){
		String res = this.getParamString(param);
		return SString.isTrue(res);
	}
	public double getParamDouble(String param){
		String res = this.getParamString(param);
		return SConvert.strToDouble(res);
	}

	public void addParam(String param, String value){
		this.add(param+"="+value);
	}
	public void addParam(String param, boolean value){
		String text = null;
		// Booleans are stored as "1" or "0".
		if (value) text = "1"; else text = "0";
		this.add(param+"="+text);
	}
	public void addParam(String param, double value){
		String val = SConvert.doubleToStr(value);
		this.add(param+"="+val);
	}
}
