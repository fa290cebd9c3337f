package com.fenritia.slibrary;

public class SColor {
	public int red;
	public int green;
	public int blue;
	/**
	 * Parses "#RRGGBB" as hex. "#102030" is 0x102030, giving blue 0x30=48, green 0x20=32, red
	 * 0x10=16.
	 */
	public SColor (String stColor){
		try{
			// A blank string means black. A string without '#' or with bad hex leaves every
			// channel 0.
			if (SString.isClear(stColor)) stColor = "#000000";
			if (SString.isPrefix("#", stColor))
			{
				int color = Integer.parseInt(stColor.substring(1, stColor.length() ), 16);
				blue = color % 256;
				color /= 256; // сдигаем на 8 bit получаем rg.
				green = color % 256;
				color /= 256; // сдигаем на 8 bit получаем r.
				red = color;
			}
		}
		catch (Exception e){
		}
	}
}
