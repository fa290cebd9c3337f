/*
 * Declares a public class that has no members.
 */
package com.fenritia.slibrary;

public class SDBGeneral {
}
