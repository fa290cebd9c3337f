/*
 * Mutable holder for a double; toString gives Java's default double text.
 */
package com.fenritia.slibrary;

public class SDouble 
{
	public double value;
	public SDouble(double val)
	{
		this.value=val;
	}
	public String toString()
	{
		return ""+ this.value;
	}
	
}
