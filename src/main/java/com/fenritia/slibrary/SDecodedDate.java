/*
 * Holds a date and time as separate public integer fields and shifts it by days or months. valid()
 * is the check the arithmetic relies on: toLastDayOfMonth and addDaysShort test it while stepping
 * the day, and month overflow goes to addMonths, which keeps month within 1-12 and carries into
 * year.
 */
package com.fenritia.slibrary;

public class SDecodedDate 
{
	public int day;
	public int month;
	public int year;
	public int hour;
	public int minute;
	public int second;
	public int msecond;
	public static final int day_zero=0;
    public static final int month_zero=1;
    public static final int year_zero=1900;
		
	/**
	 * All fields start at zero, so a fresh instance fails valid() until day and month are set.
	 */
	public SDecodedDate()
	{
		day=0;
		month=0;
		year=0;
		hour=0;
		minute=0;
		second=0;
		msecond=0;
	}
	
	public SDecodedDate(SDecodedDate da)
	{
		assign(da);
	}
	
	public void assign(SDecodedDate da)
	{
		this.year=da.year;
		this.month=da.month;
		this.day=da.day;
		this.hour=da.hour;
		this.minute=da.minute;
		this.second=da.second;
		this.msecond=da.msecond;
	}
	
	public void toLastDayOfMonth()
	{
		// Counts up from 28, the shortest month, until valid() fails, then steps back one;
		// February 2024 stops at 30 and ends on 29.
		this.day=28;
		while(this.valid())
			this.day++;
		this.day--;
	}
	
	public boolean valid()
	{
		if (this.day > 31) return false;
		if (this.day<1) return false;
        if (this.month>12) return false;
        if (this.month<1) return false;
        int maxday=31;
        switch(this.month) 
        {
            case 11:
            case 9:
            case 6:
            case 4:
                maxday=30;
                break;
            case 2:
                maxday=28;
                if (this.year % 4==0) maxday++; //pas tout à fait vrai, mais bof (an bissextile)
            break;
        }
        if (this.day>maxday) return false;    
		return true;
	}
	
	public void addDays(int days)
	{
		// Adds in chunks of at most 28 days so that one chunk can spill into the next month only
		// once; zero or negative days change nothing.
		while (days>0)
		{
			if (days>28)
			{
				addDaysShort(28); // add max 28 days
				days=days - 28;
			}
			else
			{
				addDaysShort(days); // add max 28 days
				days=0;
			}
		}
	}
	
	private void addDaysShort(int days)
	{
		this.day=this.day+days; 
		int d=0;
		// step back until the date is valid (stops at day 0 if no valid date exists)
		while (this.valid()==false && this.day>0)
		{
			this.day--;
			d++;
		}
		if (d>0)
		{
			// Steps back to the month's last valid day and keeps the excess as the new day:
			// January 30 plus 5 gives 35, steps back 4 to 31, and ends on February 4.
			this.day=d;
			addMonths(1);
		}
		
	}
	
	public void addMonths(int months)
	{
		this.month+=months;
		// floorDiv and floorMod also handle negative counts: month 1 minus 1 gives the previous
		// year, month 12.
		this.year+=Math.floorDiv(this.month-1,12);
		this.month=Math.floorMod(this.month-1,12) +1; // month 1-12
	}
}
