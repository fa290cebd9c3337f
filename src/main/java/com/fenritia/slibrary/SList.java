/*
 * Keeps named values as Set entries, either ordered by name through SString.CompareStr with one
 * entry per name, or in insertion order with duplicates allowed. Name lookups go through
 * getIndexEqualOrNext, and get caches its last hit in a Buffer that set, remove, clear and
 * loadFromString reset. Entries can be saved to and loaded from name=value lines. The lock is
 * static, so all SList instances share it.
 */
package com.fenritia.slibrary;

import java.util.ArrayList;
import java.util.List;

public class SList<ObjectValue> 
	{
	private List<Set> list;
	public boolean sorted;
	
	public class Set 
		{
		public String name;
		public ObjectValue value;
		public Set(String name, ObjectValue value)
			{
			this.name = name;
			this.value = value;
			}
		}

	public static int counter = 0;
	public static Object lock = new Object();
     
    public SList()
		{
		list = new ArrayList<Set>();
		sorted = true;
		}
	
    public SList(boolean sorted)
		{
		list = new ArrayList<Set>();
		this.sorted = sorted;
		}
			
	/**
	 * Sorted: returns the first index whose name is not below name, or size when it sorts after
	 * the last; for a, c, e and d, i=1 compares above c so d=2 and 2 is returned. Unsorted: the
	 * index of an equal name, or -1. A null name is searched as an empty string.
	 */
	public int getIndexEqualOrNext(String name)
		{
		synchronized(lock)
			{
			if(name == null) name = "";
			if(sorted == true)
				{
				if(list.size() == 0) return 0;
				// The search range ends at size-1, so this check is what lets an append position
				// be returned.
				if(SString.CompareStr(name, list.get(list.size()-1).name) > 0) return list.size();
				int d = 0, u = list.size()-1;
				int i, c=-1;

				if(u >= d) 
					{
					do  {
						i = (u+d)/2;
						c = SString.CompareStr(name, list.get(i).name);
						if(c <= 0) u = i;
								else d = i+1;
						} while(u>d);
					}
				
				return d;
				}
			else
				{
				for(int i=0; i<list.size(); i++) if(SString.equal(name, list.get(i).name)) return i;
				return -1;
				}
			}
		}
	
	private boolean nameEqual(int index, String name)
		{
		synchronized(lock)
			{
			if(index >= list.size() || index < 0) return false;
			return SString.equal(list.get(index).name, name);
			}
		}
	
	/**
	 * Index is used only in unsorted mode and below size; otherwise the entry goes through add.
	 */
	public Set insert(int index, String name, ObjectValue value)
		{
		Set paramSet = new Set(name, value);
		
		if(sorted || index >= list.size()) return add(paramSet);
			
		list.add(index, paramSet);
		return paramSet;
		}
	
	public Set add(String name, ObjectValue value)
		{
		Set paramSet = new Set(name, value);
		return add(paramSet);
		}
	
	/**
	 * Sorted: an equal name keeps the stored Set, overwrites its value and returns it, so paramSet
	 * is dropped; a new name goes in at the searched index. Unsorted: always appends.
	 */
	public Set add(Set paramSet)
		{
		synchronized(lock)
			{
			Set result = null;
			if(sorted == true)
				{
				int i = getIndexEqualOrNext(paramSet.name);
				if(nameEqual(i, paramSet.name))
					{
					result = list.get(i);
					result.value = paramSet.value;
					}
				else
					{
					result = paramSet;
					if(i < list.size()) list.add(i, result);
								   else list.add(result);
					}
				}
			else
				{
				result = paramSet;
				list.add(paramSet);
				}

			return result;		
			}
		}

	/**
	 * Pads with null-named entries up to position, then appends through add when position equals
	 * size, where a sorted list places it by name, or replaces the entry at position.
	 */
	public Set set(int position, String name, ObjectValue value)
		{
		buffer.clear();

		while(position > size()) list.add(new Set(null, null));
		
		Set paramSet = null;
		if(position == size()) paramSet = add(name, value);
						else
							{
							paramSet = new Set(name, value);
							list.set(position, paramSet);
							}
		
		return paramSet;
		}
	
	public ObjectValue get(String name)
		{
		synchronized(lock)
			{
			if(name == null) return null;

			Set set = buffer.get(name);
			if(set != null) return set.value;
		
			int i = getRealIndex(name);
			if(i < 0) return null;
			
			set = list.get(i);
			buffer.set(name, set);
			
			return set.value;
			}
		}
    
	public ObjectValue get(int index)
		{
		if(index >= list.size()) return null;
		return list.get(index).value;
		}
	
	/**
	 * The equal-or-next index may hold a larger name, so nameEqual decides; -1 covers null, absent
	 * and unsorted misses.
	 */
	public int getRealIndex(String name)
		{
		synchronized(lock)
			{
			if(name == null) return -1;

			int i = getIndexEqualOrNext(name);
			if(i >= list.size()) return -1;
			
			if(nameEqual(i, name)) return i;
			return -1;
			}
		}
    
    /**
     * One name=value line per entry, joined by CR LF with none after the last; values that are not
     * String are written empty.
     */
    public String saveToFile(String file)
    	{
    	synchronized(lock)
    		{
			SString st = new SString();
			ObjectValue obj;

			for(int i=0; i<list.size(); i++)
				{
				obj = list.get(i).value;
				String val = "";
				if(obj != null) if(obj instanceof String) val = (String)obj;
				st.append(list.get(i).name + "=" + val);
				if(i < list.size()-1) st.append("\r\n");
				}
	
			return st.saveToFile(file);
    		}
    	}

   public String loadFromFile(String file)
	   {
	   SString st = new SString();
	   String error = st.loadFromFile(file);
	   if(SString.isClear(error)) loadFromString(st);
	   return error;
	   }

    public void loadFromString(SString st) 
		{
		loadFromString(st, null, false);
		}
    
    /**
     * Replaces all entries, one per line split at '='; filterPrefix is tested before the name is
     * trimmed, values are stored as String whatever ObjectValue is, and a sorted list keeps the
     * last value of a repeated name.
     */
    public void loadFromString(SString st, String filterPrefix, boolean removeNameSpace) 
		{
		synchronized(lock)
			{
			buffer.clear();

			list.clear();
	 
    		SString sb = new SString();
    		SString name = new SString();
    
    		while(st.length()>0)
    			{
    			sb.assign(st.nextStr("\n"));
    			sb.trim();
    			name.assign(sb.nextStr("="));
    			
    			if(removeNameSpace) name.assign(name.nextStr(" "));
    			sb.trim();
    			
    			boolean ok = true;
    			if(filterPrefix != null) ok = SString.isPrefix(filterPrefix, name.str());
    
    			name.trim();
    
    			if(ok) add(name.str(), (ObjectValue)sb.str());
    			}
			}
		}
    
    public int size()
    	{
    	return list.size();
    	}
    
    public void remove(int index)
    	{
		buffer.clear();
		list.remove(index);
    	}
    
    public void remove(String name)
    	{
		buffer.clear();
		int i = getRealIndex(name);
		if(i >= 0) list.remove(i);
    	}

    public void clear()
    	{
    	buffer.clear();
    	list.clear();
    	}
    
    // Caches the last entry looked up by name
    class Buffer
    	{
    	String name;
    	Set set;
    	
    	public Buffer()
    		{
    		}
    	
    	public void clear()
    		{
    		name = null;
    		set = null;
    		}
    	
    	public Set get(String indname)
			{
    		if(SString.equal(this.name, indname)) return set;
    		return null;
			}
    	
    	public void set(String indname, Set indset)
    		{
    		this.name = indname;
    		this.set = indset;
    		}
    	}
    
	private Buffer buffer = new Buffer();

	}
