/*
 * Tests SRegion number and date formatting, its default and custom patterns, copy independence,
 * and language-dependent day names, together with the SCountry and SLanguage lookups.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SRegionTest
{
	@Test
	void formatsByRegion()
	{
		Locale locale = Locale.getDefault();
		// Grouping and month names follow the default locale, so it is pinned to US and restored
		// afterwards.
		Locale.setDefault(Locale.US);
		try
		{
			SRegion region = new SRegion();
			SDate date = new SDate("15/03/2024 10:20:30");
			assertEquals("1,234.50", region.money(1234.5));
			assertEquals("1,234.500", region.inventory(1234.5));
			assertEquals("Mar-15-24", region.shortDate(date));
			assertEquals("", region.shortDate(null));
			assertEquals("", region.dateTime(null));

			region.format.set_money("0.0");
			// An empty pattern falls back to the default inventory format, still "1,234.500".
			region.format.set_inventory("");
			region.format.set_shortDate("dd/MM/yyyy");
			region.format.set_dateTime("yyyy-MM-dd HH:mm");
			assertEquals("1234.5", region.money(1234.5));
			assertEquals("1,234.500", region.inventory(1234.5));
			assertEquals("15/03/2024", region.shortDate(date));
			assertEquals("2024-03-15 10:20", region.dateTime(date));

			// The copy gets its own formats, so changing its money pattern leaves the original at
			// "1234.5".
			SRegion copy = new SRegion(region);
			copy.format.set_money("0.000");
			copy.language = SLanguage.ENGLISH.id;
			// "EEEE" prints the weekday name in the copy's language: Friday in English and Viernes
			// in Spanish.
			copy.format.set_shortDate("EEEE");
			assertEquals("1234.500", copy.money(1234.5));
			assertEquals("1234.5", region.money(1234.5));
			assertEquals("Friday", copy.shortDate(date));
			copy.language = SLanguage.SPANISH.id;
			assertEquals("Viernes", copy.shortDate(date));

			assertEquals(SLanguage.ENGLISH.id, SCountry.getLanguage(SCountry.USA));
			assertEquals(SLanguage.SPANISH.id, SCountry.getLanguage(SCountry.VENEZUELA));
			// A new SLanguage defaults to Spanish.
			assertEquals(SLanguage.SPANISH.id, new SLanguage().id);
			assertSame(SLanguage.ENGLISH, SLanguage.all[SLanguage.ENGLISH.id]);
			assertSame(SLanguage.SPANISH, SLanguage.all[SLanguage.SPANISH.id]);
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}
