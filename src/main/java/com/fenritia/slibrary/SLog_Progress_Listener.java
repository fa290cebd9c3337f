/*
 * Progress listener whose report method ignores the text it is given.
 */
package com.fenritia.slibrary;

	public class SLog_Progress_Listener 
		{
		public void report(String text)
			{
			}
		}
