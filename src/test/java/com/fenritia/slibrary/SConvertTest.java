package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SConvertTest
{
	private static Locale locale;

	@BeforeAll
	static void setLocale()
	{
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	static void restoreLocale()
	{
		Locale.setDefault(locale);
	}

	@Test
	void parsesAndFormatsNumbers()
	{
		assertEquals(1234567.8, SConvert.strToDouble("1.234.567,8"));
		assertEquals(1234567.8, SConvert.strToDouble("1,234,567.8"));
		assertEquals(1234.5, SConvert.strToDouble("1,234.5"));
		assertEquals(1234.5, SConvert.strToDouble("1.234,5"));
		assertEquals(12.5, SConvert.strToDouble("12,5"));
		assertEquals(3.14, SConvert.strToDouble("3.14"));
		assertEquals(1234, SConvert.strToDouble("1.234"));
		assertEquals(1234, SConvert.strToDouble("1,234"));
		assertEquals(0, SConvert.strToDouble(""));
		assertEquals(0, SConvert.strToDouble(null));
		assertEquals(0, SConvert.strToDouble("abc"));

		assertEquals("1.2340", SConvert.doubleToStr(1.234));
		assertEquals(1.234, SConvert.strToDouble(SConvert.doubleToStr(1.234)));
		assertEquals("2.5", SConvert.doubleToStr(2.5));
		assertEquals("3", SConvert.doubleToStr(3));
		assertEquals("2,5", SConvert.doubleToStr(',', 2.5));

		assertEquals("1,234.50", SConvert.numberToStr("#,##0.00", 1234.5));
		assertEquals("0.0", SConvert.numberToStr("0.0", -0.0));
		assertEquals("3", SConvert.numberToStr("0.0.0", 3));
		assertEquals("2024-03-15", SConvert.numberToStr("~d yyyy-MM-dd", new SDate(2024, 3, 15).getDaysTime()));
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals("1.234,50", SConvert.numberToStr("#,##0.00", 1234.5));
			assertEquals("1,234.50", SConvert.numberToStr("@#,##0.00", 1234.5));
			assertEquals("1,234.50", SConvert.numberToStr("&#,##0.00", 1234.5));
			assertEquals("1,234.50", SConvert.numberToStr("<us>#,##0.00", 1234.5));
		}
		finally
		{
			Locale.setDefault(Locale.US);
		}

		SString format = new SString("~letters(2;1)");
		assertEquals("~letters", SConvert.decodeFormatPrefix(format));
		assertEquals("2;1", format.str());
		format = new SString("~ab_c:x");
		assertEquals("~ab_c", SConvert.decodeFormatPrefix(format));
		assertEquals("x", format.str());
		format = new SString("plain");
		assertEquals("plain", SConvert.decodeFormatPrefix(format));
		assertEquals("", format.str());

		assertEquals(12, SConvert.strToInt("12"));
		assertEquals(0, SConvert.strToInt("1x"));
		assertEquals(0, SConvert.strToInt(null));
		assertEquals("007", SConvert.intToStr(7, 3));
		assertEquals("345", SConvert.intToStr(12345, 3));
		assertEquals(255, SConvert.byteToInt((byte)-1));
		assertEquals(65, SConvert.byteToInt((byte)65));
		assertEquals(-56, SConvert.intToByte(200));
		assertEquals(5, SConvert.intToByte(5));
	}

	@Test
	void spellsNumbers()
	{
		assertEquals("Un Mil Doscientos Treinta y Cuatro con 50/100", SConvert.numberToStr("~letters(2;0)", 1234.5));
		assertEquals("Twenty One ", SConvert.numberToStr("~letters(0;1)", 21));
		assertEquals("One Hundred and 25/100", SConvert.numberToStr("~letters(2;1)", -100.25));
		assertEquals("Cero con 00/100", SConvert.numberToStr("~letters(2;0)", 0));
		assertEquals("Cero ", SConvert.numberToStr("~letters(0)", 0));
		assertEquals("Zero and 50/100", SConvert.numberToStr("~letters(2;1)", 0.5));
		assertEquals("Cien ", SConvert.numberToStr("~letters(0)", 100));
		assertEquals("Ciento Quince ", SConvert.numberToStr("~letters(0)", 115));
		assertEquals("Un Millon ", SConvert.numberToStr("~letters(0;0)", 1000000));
		assertEquals("Dos Millones Uno ", SConvert.numberToStr("~letters(0;0)", 2000001));
		assertEquals("Two Thousand Millions Twelve Thousand ", SConvert.numberToStr("~letters(0;1)", 2000012000.0));
		assertEquals("Veinte y Uno ", SConvert.numberToStr("~letters(0)", 21, SLanguage.SPANISH.id, SCountry.DEFAULT));
		assertEquals("Twenty One ", SConvert.numberToStr("~letters(0)", 21, SLanguage.ENGLISH.id, SCountry.USA));
	}

	@Test
	void describesBinaryContent()
	{
		assertEquals("1.5 MByte", SConvert.numberToByteSizeSummary(1500000));
		assertEquals("2.0 KByte", SConvert.numberToByteSizeSummary(2000));
		assertEquals("999.0 Byte", SConvert.numberToByteSizeSummary(999));
		assertEquals("2.1 GByte", SConvert.numberToByteSizeSummary(Integer.MAX_VALUE));

		assertEquals("plain", SConvert.getEquivalentBinaryString("plain".getBytes()));
		assertEquals("<11.0 Byte>", SConvert.getEquivalentBinaryString("%PDF-1.4 xx".getBytes()));
		assertEquals("<3.0 Byte>", SConvert.getEquivalentBinaryString(new byte[] { 1, 2, 3 }));
		assertEquals("??? \u0001", SConvert.getEquivalentBinaryString("??? \u0001".getBytes()));
		assertEquals(1027, SConvert.getEquivalentBinaryString("x".repeat(2000).getBytes()).length());
		assertNull(SConvert.getEquivalentBinaryString(null));
	}

	@Test
	void textStartingWithPercentStaysText()
	{
		assertEquals("%hello world", SConvert.getEquivalentBinaryString("%hello world".getBytes()));
	}
}
