/*
 * Language identity as an id and name, with Spanish as default and reference and a fixed table of
 * supported languages.
 */
package com.fenritia.slibrary;

public class SLanguage
{
	public int id;
	public String name;
	
	public SLanguage()
	{
		id=SPANISH.id;
		name=SPANISH.name;
	}
	
	public SLanguage(int id, String name)
	{
		this.id=id;
		this.name=name;
	}

	
	public final static SLanguage ENGLISH = new SLanguage( 1, "english" );
	public final static SLanguage SPANISH = new SLanguage( 0, "spanish" );
	public final static SLanguage REFERENCE = SPANISH;
	public final static SLanguage DEFAULT = SPANISH;
	/**
	 * Ordered so index equals id: all[0] is SPANISH with id 0, all[1] is ENGLISH with id 1.
	 */
	public final static SLanguage all[] ={
			SLanguage.SPANISH,
			SLanguage.ENGLISH,
			};
}
