/*
 * Checks that SColor reads "#RRGGBB" into red, green and blue, leaving all three 0 for empty,
 * null, hash-less or non-hex input.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SColorTest
{
	private static String rgb(SColor c)
	{
		return c.red + "," + c.green + "," + c.blue;
	}

	@Test
	void parsesHexColours()
	{
		assertEquals("16,32,48", rgb(new SColor("#102030")));
		assertEquals("255,128,1", rgb(new SColor("#FF8001")));
		assertEquals("0,0,0", rgb(new SColor("")));
		assertEquals("0,0,0", rgb(new SColor(null)));
		assertEquals("0,0,0", rgb(new SColor("102030")));
		assertEquals("0,0,0", rgb(new SColor("#GG0000")));
	}
}
