/*
 * Maps names to values of the type parameter through a list of StringSetType entries, kept in name
 * order by default for binary search in getIndexEqualOrNext. A sorted add with an existing name
 * replaces that entry's value, and an unsorted add always appends. get(String) keeps the last hit
 * in a one-entry buffer, which set, remove, clear and loading reset. Values save to and load from
 * name=value text, and getString returns a value only when it is a String. Most methods lock a
 * static monitor shared by every instance.
 */
package com.fenritia.slibrary;

import java.util.ArrayList;
import java.util.List;

public class ListStringType<Type> {
	
	private List<StringSetType<Type>> list;
	
	public boolean sorted = false;
	
	public static int count = 0;
	public static Object lock = new Object();

	/**
	 * One-entry cache of the last name resolved by get(String) and its entry; it answers only for
	 * an equal name.
	 */
	class Buffer {
		StringSetType<Type> set;
		String name;
		public Buffer(){
			
		}
		public void clear(){
			this.name = null;
			this.set = null;
		}
		public StringSetType<Type> get(String indname){
			if (SString.equal(this.name, indname)){
				return set;
			}
			else
				return null;
		}
		public void set(String indname, StringSetType<Type> indset){
			this.name = indname;
			this.set = indset;
		}
	};
	
	private Buffer buffer = new Buffer();

	public ListStringType()
	{
		this.list = new ArrayList<StringSetType<Type>>();
		this.sorted = true;
	}

	public ListStringType(boolean sorted)
	{
		this.list = new ArrayList<StringSetType<Type>>();
		this.sorted = sorted;
	}

	/**
	 * Treats a null name as empty. Sorted mode returns the lower-bound index, or size when name
	 * sorts last; for names [a, c] and "b", i=0 compares greater, so d=1 is returned. Unsorted
	 * mode returns the exact match or -1.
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
	 * The index is used only for an unsorted list and a position inside it; otherwise add decides
	 * the place, and the returned paramSet may not be the entry kept in the list.
	 */
	public StringSetType<Type> insert(int index, String name, Type type){
		StringSetType<Type> paramSet = new StringSetType<Type>(name, type);
		if (!sorted && (index < list.size())){
			list.add(index, paramSet);
		}
		else
			this.add(paramSet);
		return paramSet;
	}

	public StringSetType<Type> add(String name, Type type)
	{
		StringSetType<Type> paramSet = new StringSetType<Type>(name, type);
		return add(paramSet); 
	}
	
	/**
	 * A sorted add of an existing name copies the new value into the stored entry and returns that
	 * entry.
	 */
	public StringSetType<Type> add(StringSetType<Type> paramSet){
		synchronized(lock){
			StringSetType<Type> result = null;
			if (this.sorted)
			{
				int i = getIndexEqualOrNext(paramSet.name);
				if (nameEqual(i, paramSet.name))
				{
					result = this.list.get(i);
					result.type = paramSet.type;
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
	 * An existing position is replaced in place whatever its name; only position == size goes
	 * through add.
	 */
	public StringSetType<Type> set(int position, String name, Type type){
		this.buffer.clear();
		// Gaps up to position are filled with null-named entries, appended without sorting, before
		// the entry is placed.
		while (position > size()){
			this.list.add(new StringSetType<Type>(null, null));
		}
		StringSetType<Type> paramSet = null;
		if (position == size())
			paramSet = this.add(name, type);
		else
		{
			paramSet = new StringSetType<Type>(name, type);
			this.list.set(position, paramSet);
		}
		return paramSet;
		
	}
	
	/**
	 * Returns the value, not the entry; a repeat lookup of the same name comes from the buffer.
	 */
	public Type get(String name){
		synchronized(lock){
			if (name == null) return null;
			StringSetType<Type> set = this.buffer.get(name);
			if (set != null) return set.type;
			int i = getRealIndex(name);
			if (i < 0)
				return null;
			else{
				set = list.get(i);
				this.buffer.set(name, set);
				return set.type;
			}
		}
	}
	
	/**
	 * Returns null past the end; only the upper bound is checked.
	 */
	public Type get(int index){
		if (index >= this.list.size()) return null;
		StringSetType<Type> set = this.list.get(index);
		return set.type;
	}
	
	public StringSetType getSet(int index){
		if (index >= this.list.size()) return null;
		StringSetType<Type> set = this.list.get(index);
		return set;
	}
	
	/**
	 * Returns null when getRealIndex finds no exact match.
	 */
	public StringSetType getSet(String name){
		int index = getRealIndex(name);
		if (index < 0) return null; else return this.list.get(index);
	}

	public String getString(String name){
		synchronized(lock){
			if (name == null) return null;
			Type type = get(name);
			// Returns null when the value is absent or is not a String.
			if (type != null) if (type instanceof String) return (String)type;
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
	 * Writes name=value lines separated by "\r\n"; only String values are written, others as empty
	 * text.
	 */
	public String saveToFile(String file)
	{
		synchronized(lock){
			SString st = new SString();
			for (int i = 0; i < this.list.size(); i++){
				Object obj = this.list.get(i).type;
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
	 * Each line is split at its first "=" into a trimmed name and value; removeNameSpace cuts the
	 * name at its first space, and filterPrefix is checked before trimming. The value is always
	 * the trimmed String, cast unchecked to Type, so after loading the list holds Strings whatever
	 * Type is.
	 */
	@SuppressWarnings("unchecked")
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
			    	add(name.str(), (Type)value.trim());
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
