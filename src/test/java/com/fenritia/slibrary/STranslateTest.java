/*
 * Checks that STranslate returns its input unchanged from getResult, trims surrounding whitespace
 * into literal, and sets translated as each case expects.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class STranslateTest
{
	@Test
	void splitsLiteral()
	{
		STranslate tr = new STranslate(SLanguage.ENGLISH.id, "  Save:\n");
		assertFalse(tr.translated);
		assertEquals("Save:", tr.literal.str());
		assertEquals("  Save:\n", tr.getResult());

		tr = new STranslate(SLanguage.SPANISH.id, " 12,5 ");
		assertTrue(tr.translated);
		assertEquals(" 12,5 ", tr.getResult());
		assertTrue(new STranslate(0, "").translated);

		// translationApplies holds for a digit with an ASCII letter but not for accented letters
		// before a number.
		assertTrue(STranslate.translationApplies(new SString("1 a")));
		assertFalse(STranslate.translationApplies(new SString("\u00f1\u00fa 12")));
	}
}
