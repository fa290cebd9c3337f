/*
 * Checked exception built from either a message or a wrapped exception cause.
 */
package com.fenritia.slibrary;

public class SException extends Exception 
{
	public SException(String message)
	{
		super(message);
	}
	public SException(Exception e)
	{
		super(e);
	}
}
