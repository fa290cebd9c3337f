/*
 * Holds one boolean in a public field that callers share and change.
 */
package com.fenritia.slibrary;

public class SBoolean {
	public boolean value;
	public SBoolean(boolean val){
		this.value = val;
	}
}
