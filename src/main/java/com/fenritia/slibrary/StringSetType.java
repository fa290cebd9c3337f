/*
 * Pairs a name with a value of the type parameter, unchecked.
 */
package com.fenritia.slibrary;

public class StringSetType<Type>
{
	public String name;
	public Type type;
	
	public StringSetType(String name, Type type)
	{
		this.name = name;
		this.type = type;
	}
}
