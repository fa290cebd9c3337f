/*
 * Mutable float holder; toString gives the float's standard decimal text.
 */
package com.fenritia.slibrary;

public class SFloat
{
	public float value;

	public SFloat(float val)
	{
		value = val;
	}

	public String toString()
	{
		return "" + value;
	}
}
