package com.fenritia.slibrary;

public class SConstant {
	/**
	 * Default line separator for ListString.saveToFile.
	 */
	public static final String NL = "\r\n"; //line break (CR LF)
}
