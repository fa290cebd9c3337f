/*
 * Mutable int holder, letting deleteDirectory report counts through its arguments.
 */
package com.fenritia.slibrary;

public class SInt
{
	public int value;

	public SInt(int val)
	{
		value = val;
	}
}
