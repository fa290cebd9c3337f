/*
 * Maps numeric country codes to date patterns and a language id. USA gets month-first patterns and
 * English; every other code, including unknown ones, gets day-first patterns and
 * SLanguage.DEFAULT.
 */
package com.fenritia.slibrary;

public class SCountry {
	
	public static final int USA = 1;
	public static final int VENEZUELA = 58;
	/**
	 * SConvert.numberToStr(format, number) passes this value as the country.
	 */
	public static final int DEFAULT = VENEZUELA;
	
	public static String getShortFormat(int country) {
		String result;
		
		switch (country) {
			case USA:
				result = "MM/dd/yyyy";
				break;
			default:
				result = "dd/MM/yyyy";
				break;
		}
		
		return result;
	}
	
	public static String getDateTimeFormat(int country) {
		String result;
		
		switch (country) {
			case USA:
				result = "MM/dd/yyyy HH:mm:ss";
				break;
			default:
				result = "dd/MM/yyyy HH:mm:ss";
				break;
		}
		
		return result;
	}
	
	public static int getLanguage(int countryId) {
		int result;
		
		switch (countryId) {
			case USA:
				result = SLanguage.ENGLISH.id;
				break;
			default:
				result = SLanguage.DEFAULT.id;
				break;
		}
		
		return result;
	}

}
