/*
 * Splits a text for translation into surrounding padding and a core kept in literal. The
 * constructor marks the text translated when it is empty or has no ASCII letter; otherwise it
 * moves leading and trailing characters at or below code 32 into trimLeft and trimRight, and
 * getResult puts them back around literal, editing it in place.
 */
package com.fenritia.slibrary;

public class STranslate
	{
	
	public STranslate(int language, String text)
		{
		this.language = language;
		sourceText = text;
		literal = new SString(text);
		
		if(literal.length() == 0)
			{
			translated = true;
			}
		else if(translationApplies(literal) == false)
			{
			translated = true;
			}
		else
			{
			trimLeft = getLeftTrim();
			trimRight = getRightTrim();
			
			translated = (literal.length() == 0);
			}
		}
	
	public SString	literal;
	public boolean translated = false;
	public int language;

	String trimLeft = ""; // Leading characters trimmed from the literal, restored by getResult()
	String trimRight = ""; // Trailing characters trimmed from the literal, restored by getResult()
	String sourceText;
	
	public String getResult()
		{
		if(trimLeft.length() > 0) literal.insert(trimLeft, 0);
		if(trimRight.length() > 0) literal.append(trimRight);
		return literal.str();
		}
	
	/**
	 * For "  Hi" the first character above 32 is at 2, so "  " is returned and literal becomes
	 * "Hi"; if none is found, all of literal is returned and it is cleared.
	 */
	private String getLeftTrim()
		{
		char ch;

		for(int i=0; i<literal.length(); i++)
			{
			ch = literal.charAt(i);

			if(validChar(ch))
				{
				if(i == 0) return "";

				String st = literal.substring(0, i);
				literal.delete(0, i);
				
				return st;
				}
			}
		
		String st = literal.str();
		literal.clear();
		
		return st;
		}
	
	private String getRightTrim()
		{
		char ch;
		
		for(int i=literal.length()-1; i>=0; i--)
			{
			ch = literal.charAt(i);
			if(validChar(ch))
				{
				if(i == (literal.length()-1)) return "";
				
				String st = literal.substring(i+1, literal.length());
				literal.delete(i+1, literal.length());
				
				return st;
				}
			}
		
		String st = literal.str();
		literal.clear();
		
		return st;
		}

	private boolean validChar(char ch)
		{
		return (ch > 32);
		}
	
	/**
	 * True when the text holds at least one ASCII letter, so "12-45" gives false.
	 */
	public static boolean translationApplies(SString text)
		{
		boolean result = true;
	    char c;
		int l = 0;
		
		for(int i=0; i<text.length(); i++)
			{
			c = text.charAt(i); 
			if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <='z')) l++;
			}
	
		if(l == 0) result = false;
		return result;
		}

	}
