/*
 * Checks SDate parsing, formatting, arithmetic, comparison and conversion to and from
 * java.util.Date and LocalDate, plus the calendar rules of SDecodedDate. Each test runs with the
 * JVM default zone set to America/Caracas and restored afterwards, because local results depend on
 * it. That zone is four hours behind UTC, so GMT output adds four hours and epoch zero reads as
 * 20:00 on the day before.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SDateTest
{
	/**
	 * Holds the default zone from before each test, so the change made by setZone does not leak
	 * into other test classes.
	 */
	private TimeZone zone;

	@BeforeEach
	void setZone()
	{
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Caracas"));
	}

	@AfterEach
	void restoreZone()
	{
		TimeZone.setDefault(zone);
	}

	/**
	 * f prints every date in one fixed pattern and d parses with the default rules, which keeps
	 * the assertions short.
	 */
	private static String f(SDate date)
	{
		return date.getString("yyyy-MM-dd HH:mm:ss");
	}

	private static SDate d(String text)
	{
		return new SDate(text);
	}

	@Test
	void parsesDateText()
	{
		// Without a format, slashed dates are read day first; the boolean constructor and the
		// explicit pattern read 03/15 month first.
		assertEquals("2024-03-15 10:20:30", f(d("15/03/2024 10:20:30")));
		assertEquals("2024-03-15 00:00:00", f(new SDate("03/15/2024", true)));
		assertEquals("2024-03-15 00:00:00", f(new SDate("03/15/2024", "MM/dd/yyyy")));
		assertEquals("2024-01-15 00:00:00", f(d("2024-01-15")));
		assertEquals("2024-01-15 08:05:00", f(d("20240115 08:05")));
		// Month names may be Spanish or English, abbreviated or in full, before or after the day.
		// The two-digit year 99 becomes 1999 and 24 becomes 2024.
		assertEquals("2024-03-15 00:00:00", f(d("15 mar 2024")));
		assertEquals("2024-01-03 00:00:00", f(d("ene 3 2024")));
		assertEquals("2024-08-03 00:00:00", f(d("3-aug-24")));
		assertEquals("1999-03-15 00:00:00", f(d("15/03/99")));

		// Text with only a time gives zero days; milliseconds survive into output, and toString
		// leaves them out.
		SDate time = d("10:20:30.250");
		assertEquals(0, time.getDays());
		assertEquals("10:20:30.250", time.getString("HH:mm:ss.SSS"));
		assertEquals("10:20:30", time.toString());
		assertEquals("15/03/2024 10:20:30.250", d("15/03/2024 10:20:30.250").getString("dd/MM/yyyy HH:mm:ss.SSS"));

		// Impossible dates such as 31 February give a null date instead of rolling over. A day
		// alone, as in 15/, takes the current month and year, and empty text leaves the existing
		// value of 5.5 days untouched.
		assertTrue(d("31/02/2024").isNull());
		assertTrue(d("15/13/2024").isNull());
		assertEquals(new SDate().setNow().getString("yyyy-MM") + "-15", d("15/").getString("yyyy-MM-dd"));
		SDate kept = new SDate(5.5);
		kept.dateFromString("", false);
		assertEquals(5.5, kept.getDaysTime());
	}

	@Test
	void parsesFullMonthNames()
	{
		assertEquals("2023-02-05 00:00:00", f(d("February 5 2023")));
		assertEquals("2024-03-15 00:00:00", f(d("15 march 2024")));
		assertEquals("2023-09-05 00:00:00", f(d("5 septiembre 2023")));
		assertEquals("2024-03-15 00:00:00", f(d("15mar2024")));
	}

	@Test
	void formatsDates()
	{
		SDate date = d("15/03/2024 10:20:30");
		assertEquals("Viernes 15 Marzo 2024", date.getString(SLanguage.SPANISH.id, SCountry.VENEZUELA, "EEEE dd MMMM yyyy"));
		assertEquals("2024/03/15 10:20:30.000", date.getStringUniversal());
		assertEquals("2024-03-15 10:20", date.getStringFixedLength(false, "yyyy-MM-dd HH:mm"));
		assertEquals("15/03/2024 10:20:30", date.toString());
		assertEquals("03/15/2024 10:20:30", date.getString(SLanguage.ENGLISH.id, SCountry.USA, null));
		assertEquals("MM/dd/yyyy", SCountry.getShortFormat(SCountry.USA));
		assertEquals("dd/MM/yyyy", SCountry.getShortFormat(99));
		assertEquals("dd/MM/yyyy HH:mm:ss", SCountry.getDateTimeFormat(SCountry.VENEZUELA));
	}

	@Test
	void formatsEnglishNamesInFull()
	{
		assertEquals("Friday 15 March 2024", new SDate(2024, 3, 15).getString(SLanguage.ENGLISH.id, SCountry.USA, "EEEE dd MMMM yyyy"));
	}

	@Test
	void formatsInGmt()
	{
		SDate date = d("15/03/2024 10:20:30");
		// With the GMT flag, 10:20 Caracas time prints as 14:20; without it the local time is
		// kept.
		assertEquals("2024-03-15 14:20", date.getStringFixedLength(true, "yyyy-MM-dd HH:mm"));
		assertEquals("2024-03-15 10:20", date.getStringFixedLength(false, "yyyy-MM-dd HH:mm"));
	}

	@Test
	void doesDateArithmetic()
	{
		SDate date = d("15/03/2024 10:20:30");
		assertEquals("2024-04-04 10:20:30", f(new SDate(date).addDays(20)));
		assertEquals("2024-03-15 10:22:00", f(new SDate(date).addSeconds(90)));
		assertEquals("10:20:30.750", new SDate(date).addMilliSeconds(750).getString("HH:mm:ss.SSS"));
		// 30.600 seconds rounds up to 31.
		assertEquals("2024-03-15 10:20:31", f(new SDate(date).addMilliSeconds(600).roundToSecond()));
		assertEquals("2025-03-15 10:20:30", f(new SDate(date).addMonths(12)));
		assertEquals("2023-12-15 10:20:30", f(new SDate(date).addMonths(-3)));
		// Adding months clamps to the last day of the month: 31 January plus one month gives 29
		// February 2024. 28 February 2023 is a month end, so it moves to 31 March. 29 February
		// plus one year clamps to 28 February, and plus four years keeps the 29th.
		assertEquals("2024-02-29 00:00:00", f(d("31/01/2024").addMonths(1)));
		assertEquals("2023-03-31 00:00:00", f(d("28/02/2023").addMonths(1)));
		assertEquals("2025-02-28 00:00:00", f(d("29/02/2024").addYears(1)));
		assertEquals("2028-02-29 00:00:00", f(d("29/02/2024").addYears(4)));

		SDate d30 = d("15/01/2024");
		// addDays30 counts in 30-day months. Adding 30 keeps the day of the month, 31 January plus
		// 30 lands on 29 February, and 15 March minus 45 lands on 31 January.
		d30.addDays30(30);
		assertEquals("2024-02-15 00:00:00", f(d30));
		d30 = d("31/01/2024");
		d30.addDays30(30);
		assertEquals("2024-02-29 00:00:00", f(d30));
		d30 = d("15/03/2024");
		d30.addDays30(-45);
		assertEquals("2024-01-31 00:00:00", f(d30));
		d30 = d("15/01/2024");
		d30.addDays30(-30);
		assertEquals("2023-12-15 00:00:00", f(d30));

		assertEquals("2023-02-28 00:00:00", f(d("10/02/2023 08:00").toLastDayOfMonth()));
		assertEquals("2024-03-01 00:00:00", f(new SDate(date).toFirstDayOfMonth()));
		assertEquals("2024-03-20 00:00:00", f(new SDate(date).toDayOfMonth(20)));
		assertEquals("2024-03-15 00:00:00", f(new SDate(date).toFirstTimeOfDay()));
		assertEquals("2024-03-15 23:59:30", f(new SDate(date).toLastTimeOfDay()));
		SDate period = new SDate(date);
		// From 15 March 2024 the period ends on 28 February 2025, with the time kept.
		period.toLastDayOfYearPeriod();
		assertEquals("2025-02-28 10:20:30", f(period));
		SDate timeOnly = new SDate(date).setOnlyTimePart();
		assertEquals(0, timeOnly.getDays());
		assertEquals("10:20:30", timeOnly.getString("HH:mm:ss"));
		assertEquals("2024-03-15 00:00:00", f(new SDate(date).setOnlyDatePart()));

		SDate day = new SDate(2024, 3, 15);
		// With 1 the date moves forward to Monday 18 March, and with -1 back to a Friday; a date
		// already on that Friday stays where it is.
		day.setToNextDayOfWeek(SDate.DAY_OF_WEEK_MONDAY, 1);
		assertEquals("2024-03-18 00:00:00", f(day));
		day.setToNextDayOfWeek(SDate.DAY_OF_WEEK_FRIDAY, -1);
		assertEquals("2024-03-15 00:00:00", f(day));
		day.setToNextDayOfWeek(SDate.DAY_OF_WEEK_FRIDAY, -1);
		assertEquals("2024-03-15 00:00:00", f(day));
	}

	@Test
	void decodedDateRules()
	{
		// valid applies leap years, so 29 February fails in 2023 and passes in 2024. addDays
		// carries over month ends, so 30 January plus 5 gives 4 February, and addMonths carries
		// into the year in both directions.
		SDecodedDate dd = new SDecodedDate();
		dd.year = 2023;
		dd.month = 2;
		dd.day = 29;
		assertFalse(dd.valid());
		dd.year = 2024;
		assertTrue(dd.valid());
		dd.toLastDayOfMonth();
		assertEquals(29, dd.day);
		dd.month = 1;
		dd.day = 30;
		dd.addDays(5);
		assertEquals("2024-2-4", dd.year + "-" + dd.month + "-" + dd.day);
		dd.addDays(60);
		assertEquals("2024-4-4", dd.year + "-" + dd.month + "-" + dd.day);
		dd.addDays(-3);
		assertEquals(4, dd.day);
		dd.month = 11;
		dd.addMonths(3);
		assertEquals("2025-2", dd.year + "-" + dd.month);
		dd.addMonths(-14);
		assertEquals("2023-12", dd.year + "-" + dd.month);
	}

	@Test
	void comparesAndCountsDates()
	{
		SDate a = d("15/03/2024 10:00"), b = d("15/03/2024 12:00"), c = d("16/03/2024 09:00");
		assertTrue(a.isBefore(b));
		assertFalse(b.isBefore(a));
		assertTrue(b.isAfter(a));
		// Against null, isAfter and isDayAfter return true, while isEqual, isEqualOrAfter and
		// isDayBefore return false.
		assertTrue(a.isAfter(null));
		assertTrue(a.isEqual(new SDate(a)));
		assertFalse(a.isEqual(null));
		assertTrue(a.isEqualOrBefore(b) && a.isEqualOrBefore(a) && !b.isEqualOrBefore(a));
		assertTrue(b.isEqualOrAfter(a) && !a.isEqualOrAfter(b) && !a.isEqualOrAfter(null));
		assertTrue(a.isDayEqual(b) && !a.isDayBefore(b) && a.isDayBefore(c));
		assertTrue(a.isDayEqualOrBefore(b) && c.isDayAfter(b) && c.isDayEqualOrAfter(c));
		assertFalse(a.isDayBefore(null));
		assertTrue(a.isDayAfter(null));

		assertEquals(SDate.DAY_OF_WEEK_FRIDAY, a.dayOfWeek());
		// Counts the dates in the range that fall on the given weekday. March 2024 has four
		// Mondays, and five Fridays up to the 29th; a reversed range gives 0.
		assertEquals(4, SDate.daysBetweenPeriod(SDate.DAY_OF_WEEK_MONDAY, d("01/03/2024"), d("31/03/2024")));
		assertEquals(5, SDate.daysBetweenPeriod(SDate.DAY_OF_WEEK_FRIDAY, d("01/03/2024"), d("29/03/2024")));
		assertEquals(0, SDate.daysBetweenPeriod(SDate.DAY_OF_WEEK_FRIDAY, d("29/03/2024"), d("01/03/2024")));
		// Counts with 30-day months: 1 to 31 January gives 29, 28 February 2023 to 31 March gives
		// 30 since both are month ends, and 15 March to 25 April gives 40.
		assertEquals(29, d("31/01/2024").days30From(d("01/01/2024")));
		assertEquals(30, d("31/03/2023").days30From(d("28/02/2023")));
		assertEquals(40, d("25/04/2024").days30From(d("15/03/2024")));
		// Elapsed days are divided by 365.25, so 1461 days over four years give exactly 4.0, and a
		// 365-day year gives 365/365.25.
		assertEquals(4.0, d("15/03/2024").yearsFrom(d("15/03/2020")));
		assertEquals(365 / 365.25, d("15/03/2025").yearsFrom(d("15/03/2024")), 1e-9);
		assertEquals(0, a.yearsFrom(null));
		assertEquals(4, d("20/05/2024").getMonthsFrom(d("10/01/2024")));
		assertTrue(d("29/02/2024").isLastDayOfMonth());
		assertFalse(d("28/02/2024").isLastDayOfMonth());
		assertTrue(SDate.nullOrClear(null));
		assertTrue(SDate.nullOrClear(new SDate()));
		assertFalse(SDate.nullOrClear(a));
		assertTrue(SDate.equal(null, null));
		assertFalse(SDate.equal(a, null));
		assertTrue(SDate.equal(a, new SDate(a)));
	}

	@Test
	void convertsJavaTime()
	{
		Date epoch = new Date(0);
		// With true, a Date is taken as an instant, so epoch zero shows as 20:00 local on the day
		// before; with false its UTC fields are kept as the local time.
		assertEquals("1969-12-31 20:00:00", f(new SDate(epoch, true)));
		assertEquals("1970-01-01 00:00:00", f(new SDate(epoch, false)));
		assertEquals(0, new SDate(epoch, true).getJavaDate().getTime());
		assertEquals(0, new SDate(epoch, true).getEpochMilliseconds());
		assertTrue(new SDate((Date)null, true).isNull());
		// 86,400,000 ms is one day, read as local midnight on 2 January.
		assertEquals("1970-01-02 00:00:00", f(new SDate().assign_ms_epoch(86_400_000L, false)));

		SDate date = new SDate();
		date.setLocalDate(LocalDate.of(2000, 2, 29));
		assertEquals("2000-02-29 00:00:00", f(date));
		assertEquals(LocalDate.of(2024, 3, 15), d("15/03/2024 10:20").getLocalDate());
		assertTrue(Math.abs(new SDate().setNow().getEpochMilliseconds() - System.currentTimeMillis()) < 5000);
	}

	@Test
	void localDateIsTheDateInTheDefaultZone()
	{
		// getLocalDate gives the calendar date in the default zone: 23:00 in Caracas stays on 15
		// March, and a date set while the zone is Tokyo reads back unchanged.
		assertEquals(LocalDate.of(2024, 3, 15), d("15/03/2024 23:00").getLocalDate());
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		SDate date = new SDate();
		date.setLocalDate(LocalDate.of(2024, 3, 15));
		assertEquals(LocalDate.of(2024, 3, 15), date.getLocalDate());
	}
}
