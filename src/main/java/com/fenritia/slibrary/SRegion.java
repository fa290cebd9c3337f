/*
 * Holds a region's number and date patterns with its language and country ids, and formats values
 * with them. Each getFormat method falls back to the Default pattern when the stored one is clear,
 * and money, inventory, shortDate and dateTime pass that pattern to SConvert.numberToStr or
 * SDate.getString; a null date gives an empty string.
 */
package com.fenritia.slibrary;

public class SRegion
	{
	public Format format = new Format();
	public int language = SLanguage.DEFAULT.id;
	public int country = SCountry.DEFAULT;
	
	public class Default
		{
		/**
		 * These patterns are also the starting values of every new Format.
		 */
		public static final String SHORDATE = "MMM-dd-yy";
		public static final String DATETIME = "MMM-dd-yyyy HH:mm:ss";
		public static final String MONEY = "#,##0.00";
		public static final String INVENTORY = "#,##0.000";	
		}
	
	public SRegion()
		{
		}

	/**
	 * Gives the copy its own Format, so setters on the copy leave the source unchanged.
	 */
	public SRegion(SRegion reg)
		{
		format = new Format();
		format.dateTime = reg.format.dateTime;
		format.inventory = reg.format.inventory;
		format.money = reg.format.money;
		format.shortDate = reg.format.shortDate;

		language = reg.language;
		country = reg.country;
		}

	/**
	 * Each setter writes to the Format held in the enclosing region's format field, which is not
	 * this instance if format has been reassigned.
	 */
	public class Format
		{
		private String money = Default.MONEY;
		private String inventory = Default.INVENTORY;
		private String shortDate = Default.SHORDATE;
		private String dateTime = Default.DATETIME;
		
		public void set_money(String form)
			{
			SRegion.this.format.money = form;
			}

		public void set_inventory(String form)
			{
			SRegion.this.format.inventory = form;
			}

		public void set_shortDate(String form)
			{
			SRegion.this.format.shortDate = form;
			}

		public void set_dateTime(String form)
			{
			SRegion.this.format.dateTime = form;
			}


		}

	public String getFormatMoney()
		{
		String form = format.money;
		if(SString.isClear(form)) form = Default.MONEY;
		return form;
		}

	public String getFormatInventory()
		{
		String form = format.inventory;
		if(SString.isClear(form)) form = Default.INVENTORY;
		return form;
		}

	public String getFormatShortDate()
		{
		String form = format.shortDate;
		if(SString.isClear(form)) form = Default.SHORDATE;
		return form;
		}

	public String getFormatDateTime()
		{
		String form = format.dateTime;
		if(SString.isClear(form)) form = Default.DATETIME;
		return form;
		}
	
	public String money(double number)
		{
		return SConvert.numberToStr(getFormatMoney(), number);
		}
	
	public String inventory(double number)
		{
		return SConvert.numberToStr(getFormatInventory(), number);
		}
	
	public String shortDate(SDate date)
		{
		String result = "";
		if(date != null) result = date.getString(language, country, getFormatShortDate());
		return result;
		}

	public String dateTime(SDate date)
		{
		String result = "";
		if(date != null) result = date.getString(language, country, getFormatDateTime());
		return result;
		}


	}
