/*
 * Maps names to arbitrary objects through a list of StringSet entries, kept in name order by
 * default so getIndexEqualOrNext can binary-search it. A sorted add with an existing name
 * overwrites that entry's object, and an unsorted add always appends. The list saves to and loads
 * from name=value text. get(String) keeps its last hit in a one-entry buffer, which set, remove,
 * clear and loading reset. Most methods synchronize on a static lock, so all instances share one
 * monitor.
 */
package com.fenritia.slibrary;

import java.util.ArrayList;
import java.util.List;

public class ListStringSet {
	
	private List<StringSet> list;
	
	public boolean sorted = false;
	
	public static int count = 0;
	public static Object lock = new Object();

	/**
	 * One-entry cache that pairs the name last looked up by get(String) with its entry; get
	 * returns the entry only for an equal name and null otherwise.
	 */
	class Buffer {
		StringSet set;
		String name;
		public Buffer(){
			
		}
		public void clear(){
			this.name = null;
			this.set = null;
		}
		public StringSet get(String indname){
			if (SString.equal(this.name, indname)){
				return set;
			}
			else
				return null;
		}
		public void set(String indname, StringSet indset){
			this.name = indname;
			this.set = indset;
		}
	};
	
	private Buffer buffer = new Buffer();

	public ListStringSet()
	{
		this.list = new ArrayList<StringSet>();
		this.sorted = true;
	}

	public ListStringSet(boolean sorted)
	{
		this.list = new ArrayList<StringSet>();
		this.sorted = sorted;
	}

	/**
	 * A null name is searched as the empty string. Sorted mode returns the first index whose name
	 * is not less than name, or size when name sorts last; unsorted mode returns the exact match
	 * or -1.
	 */
	public int getIndexEqualOrNext(String name){
		synchronized(lock){
			if (name == null) name = "";
			if (sorted)
			{
				if (list.size() == 0) return 0;
				if (SString.CompareStr(name, list.get(list.size() - 1).name) > 0) return list.size();
				
				int d = 0;
				int u = list.size() - 1;
				int i;
				int c = -1;
				if (u >= d)
					while (true){
						i = (u + d) / 2;
						c = SString.CompareStr(name, list.get(i).name);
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
					if (SString.equal(name, list.get(i).name)){
						return i;
					}
				return -1;
			}
		}
	}

	private boolean nameEqual(int index, String name)
	{
		synchronized(lock){
			if ((index < this.list.size()) && (index >= 0))
				return SString.equal(this.list.get(index).name, name);
			else
				return false;
		}
	}
	
	/**
	 * Only an unsorted list honours index, and only inside the list; otherwise add places the
	 * entry and may merge it into an existing one, yet the new paramSet is still returned.
	 */
	public StringSet insert(int index, String name, Object object){
		StringSet paramSet = new StringSet(name, object);
		if (!sorted && (index < list.size())){
			list.add(index, paramSet);
		}
		else
			this.add(paramSet);
		return paramSet;
	}

	public StringSet add(String name, Object object)
	{
		StringSet paramSet = new StringSet(name, object);
		return add(paramSet); 
	}
	
	/**
	 * When the name is already present in sorted mode, returns the existing entry with its object
	 * replaced, which keeps names unique.
	 */
	public StringSet add(StringSet paramSet){
		synchronized(lock){
			StringSet result = null;
			if (this.sorted)
			{
				int i = getIndexEqualOrNext(paramSet.name);
				if (nameEqual(i, paramSet.name))
				{
					result = this.list.get(i);
					result.object = paramSet.object;
				}
				else
				{
					result = paramSet;
					if (i < list.size()){
						list.add(i, result);
					}
					else
						list.add(result);
				}
			}
			else
			{
				result = paramSet;
				list.add(result);
			}
			return result;
		}
	}
	
	/**
	 * An existing position is overwritten in place without regard to name order; only position ==
	 * size goes through add.
	 */
	public StringSet set(int position, String name, Object object){
		this.buffer.clear();
		// Missing positions are filled with null-named entries, appended without sorting. Position 5
		// on a 3-entry list adds two fillers, then the entry.
		while (position > size()){
			this.list.add(new StringSet(null, null));
		}
		StringSet paramSet = null;
		if (position == size())
			paramSet = this.add(name, object);
		else
		{
			paramSet = new StringSet(name, object);
			this.list.set(position, paramSet);
		}
		return paramSet;
		
	}
	
	/**
	 * A repeat lookup of the same name is served from the buffer with no search; a hit found by
	 * getRealIndex is stored there.
	 */
	public StringSet get(String name){
		synchronized(lock){
			if (name == null) return null;
			StringSet set = this.buffer.get(name);
			if (set != null) return set;
			int i = getRealIndex(name);
			if (i < 0)
				return null;
			else{
				set = list.get(i);
				this.buffer.set(name, set);
				return set;
			}
		}
	}
	
	public StringSet get(int index){
		if (index >= this.list.size()) return null;
		return this.list.get(index);
	}

	public String getString(String name){
		synchronized(lock){
			if (name == null) return null;
			StringSet set = get(name);
			if (set != null) return set.getString();
			return null;
		}
	}
	
	public int getRealIndex(String name){
		synchronized(lock){
			if (name == null) return -1;
			int i = getIndexEqualOrNext(name);
			if (i >= this.list.size())
				return -1;
			if (nameEqual(i, name))
				return i;
			else
				return -1;
		}
	}


	/**
	 * Writes name=value lines joined by "\r\n"; a non-String object leaves the value empty.
	 */
	public String saveToFile(String file)
	{
		synchronized(lock){
			SString st = new SString();
			for (int i = 0; i < this.list.size(); i++){
				Object obj = this.list.get(i).object;
				String val = "";
				if (obj != null) if (obj instanceof String) val = (String)obj;
				st.append(this.list.get(i).name+"="+val);
				if (i < this.list.size() - 1) st.append("\r\n");				
			}
			return st.saveToFile(file);
		}
	}

	public String loadFromFile(String file){
		SString st = new SString();
		String error = st.loadFromFile(file);
		if (SString.isClear(error))
			loadFromString(st);
		return error;
	}

	public void loadFromString(SString st){
		loadFromString(st, null, false);
	}
	
	/**
	 * Clears the list, then reads one entry per line: the trimmed line is split at its first "=",
	 * and the name and value are both trimmed. With removeNameSpace the name keeps only the part
	 * before its first space, so "width px=10" gives "width". filterPrefix is tested before the
	 * name is trimmed.
	 */
	public void loadFromString(SString st, String filterPrefix, boolean removeNameSpace){
		synchronized(lock){
	    	this.buffer.clear();
			list.clear();
		    SString sb = new SString();
		    SString name = new SString();
			while (st.length() > 0)
			{
			    sb.assign(st.nextStr("\n"));
			    sb.trim();
			    name.assign(sb.nextStr("="));
			    //название = значение 
			    if (removeNameSpace)
			    	name.assign(name.nextStr(" "));
			    String value = sb.str();  
			    boolean ok = true;
			    if (filterPrefix != null)
			    {
			    	ok = SString.isPrefix(filterPrefix, name.str());
			    }
			    name.trim();
			    if (ok)
			    	add(name.str(), value.trim());
			}
		}
	}

	public int size()
	{
		return this.list.size();
	}

	public void remove(int index){
		this.buffer.clear();
		this.list.remove(index);
	}
	
	public void remove(String name){
		this.buffer.clear();
		int i = this.getRealIndex(name);
		if (i >= 0)
			this.list.remove(i);
	}

	public void clear(){
		this.buffer.clear();
		this.list.clear();
	}
	
}
