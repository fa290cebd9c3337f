/*
 * Spells a number out in Spanish or English words, with any fraction written as a ratio such as
 * "50/100". convert formats the absolute value with a fixed number of decimals, left-pads it to
 * twelve integer places and walks four three-digit groups from the highest down. Each group goes
 * to conNum_Spanish or conNum_English, which append hundreds, tens, units and the group's scale
 * word to one shared SString. Every appended word ends with a space.
 */
package com.fenritia.slibrary;

public class SConvertNumberToLetter {

	// CONSTANTE

	private static final int GROUPS = 4;

	/**
	 * Trace for 1234.5 with 2 decimals in English: s1 "1234.50" is padded to "000000001234.50",
	 * and the groups "000", "000", "001" and "234" give "One Thousand Two Hundred Thirty Four ",
	 * after which "and 50/100" is appended. The sign is dropped, and the integer part is assumed
	 * to fit in 12 digits.
	 */
	public static String convert(double number, int decimals, int language) {
		SString s1,
		      result = new SString(),
		      s2 = null;
		int x, y;
		String format;

		number = Math.abs(number);

		format = "0";
		if (decimals > 0) {
			format = format + "." ;
			for(int i=0; i<decimals;i++)
				format = format + "0";
		}
		s1 = new SString(SConvert.numberToStr(format, number));

		// With no decimals, a trailing separator is added so that s1 has 13 + decimals chars after
		// padding and the group offsets stay fixed.
		if (decimals == 0) s1.append(".");

		s2 = new SString();
		// A single "0" before the separator means zero; for example "0.50" with 2 decimals gives
		// "Zero and 50/100", and the groups are skipped.
		if (s1.charAt(0) == '0' && s1.length() == (decimals + 2))
			result.assign(language == SLanguage.SPANISH.id ? "Cero " : "Zero ");
		else {
			while (s1.length() < 13 + decimals) s1.insert("0", 0);

			for (x = GROUPS; x > 0; x--) {
				y = (GROUPS - x) * 3;
				s2.assign(s1.substring(y, y + 3));

				if (language == SLanguage.SPANISH.id)
					conNum_Spanish(s2, x, result);
				else
					conNum_English(s2, x, result);
			}
		}

		if (decimals > 0) {
			// The fraction digits are the last decimals chars of s1. The denominator is "1"
			// followed by one zero per decimal, so 2 decimals give "/100".
			x = s1.length() - decimals;

			if (language == SLanguage.SPANISH.id)
				s2.assign("con ");
			else
				s2.assign("and ");

			s2.append(s1.substring(x, x + decimals) + "/1");

			for (x = 1; x <= decimals; x++) s2.append("0");
			result.append(s2.str());
		}

		return result.str();
	}

	/**
	 * Appends one group's words. It writes "Cien" only for exactly 100, and teen words when the
	 * tens digit is 1. It puts "y" between tens of 2 or more and a nonzero unit. The scale word is
	 * added only when the group is not "000", and it is singular when the group is "001", as in
	 * "Un Millon".
	 */
	private static void conNum_Spanish(SString number, int group, SString str) {
		switch (number.charAt(0)) {
			case '1':
				if (number.charAt(1) == '0' && number.charAt(2) == '0')
					str.append("Cien ");
				else
					str.append("Ciento ");
				break;
			case '2':
				str.append("Doscientos ");
				break;
			case '3':
				str.append("Trescientos ");
				break;
			case '4':
				str.append("Cuatrocientos ");
				break;
			case '5':
				str.append("Quinientos ");
				break;
			case '6':
				str.append("Seiscientos ");
				break;
			case '7':
				str.append("Setecientos ");
				break;
			case '8':
				str.append("Ochocientos ");
				break;
			case '9':
				str.append("Novecientos ");
				break;
		}

		switch (number.charAt(1)) {
			case '1':
				switch (number.charAt(2)) {
					case '0':
						str.append("Diez ");
						break;
					case '1':
						str.append("Once ");
						break;
					case '2':
						str.append("Doce ");
						break;
					case '3':
						str.append("Trece ");
						break;
					case '4':
						str.append("Catorce ");
						break;
					case '5':
						str.append("Quince ");
						break;
					case '6':
						str.append("Dieciseis ");
						break;
					case '7':
						str.append("Diecisiete ");
						break;
					case '8':
						str.append("Dieciocho ");
						break;
					case '9':
						str.append("Diecinueve ");
						break;
				}
				break;
			case '2':
				str.append("Veinte ");
				break;
			case '3':
				str.append("Treinta ");
				break;
			case '4':
				str.append("Cuarenta ");
				break;
			case '5':
				str.append("Cincuenta ");
				break;
			case '6':
				str.append("Sesenta ");
				break;
			case '7':
				str.append("Setenta ");
				break;
			case '8':
				str.append("Ochenta ");
				break;
			case '9':
				str.append("Noventa ");
				break;
		}

		if (number.charAt(1) > '1' && number.charAt(2) != '0') str.append("y ");

		// A tens digit of 1 has already written the teen word, so the unit is skipped.
		if (number.charAt(1) != '1')
			OneDigit_Spanish(group, number.charAt(2), str);

		if (number.charAt(0) != '0' || number.charAt(1) != '0' || number.charAt(2) != '0') {
			switch (group) {
				case 2:
					str.append("Mil ");
					break;
				case 3:
					if (number.charAt(0) == '0' && number.charAt(1) == '0' && number.charAt(2) == '1')
						str.append("Millon ");
					else
						str.append("Millones ");
					break;
				case 4:
					if (number.charAt(0) == '0' && number.charAt(1) == '0' && number.charAt(2) == '1')
						str.append("Millardo ");
					else
						str.append("Millardos ");
					break;
			}
		}
	}

	/**
	 * "Uno" is used only in the units group; higher groups get "Un", as in "Un Mil". A '0' appends
	 * nothing.
	 */
	public static void OneDigit_Spanish(int group, char dig, SString str) {
		switch (dig) {
			case '1':
				if (group == 1)
					str.append("Uno ");
				else
					str.append("Un ");
				break;
			case '2':
				str.append("Dos ");
				break;
			case '3':
				str.append("Tres ");
				break;
			case '4':
				str.append("Cuatro ");
				break;
			case '5':
				str.append("Cinco ");
				break;
			case '6':
				str.append("Seis ");
				break;
			case '7':
				str.append("Siete ");
				break;
			case '8':
				str.append("Ocho ");
				break;
			case '9':
				str.append("Nueve ");
				break;
		}
	}

	/**
	 * Follows the same layout as conNum_Spanish. Hundreds reuse OneDigit_English followed by
	 * "Hundred", and group 4 is named "Thousand Million" or "Thousand Millions".
	 */
	private static void conNum_English(SString number, int group, SString str) {
		if (number.charAt(0) != '0') {
			OneDigit_English(group, number.charAt(0), str);
			str.append("Hundred ");
		}

		switch (number.charAt(1)) {
			case '1':
				switch (number.charAt(2)) {
					case '0':
						str.append("Ten ");
						break;
					case '1':
						str.append("Eleven ");
						break;
					case '2':
						str.append("Twelve ");
						break;
					case '3':
						str.append("Thirteen ");
						break;
					case '4':
						str.append("Fourteen ");
						break;
					case '5':
						str.append("Fifteen ");
						break;
					case '6':
						str.append("Sixteen ");
						break;
					case '7':
						str.append("Seventeen ");
						break;
					case '8':
						str.append("Eighteen ");
						break;
					case '9':
						str.append("Nineteen ");
						break;
				}
				break;
			case '2':
				str.append("Twenty ");
				break;
			case '3':
				str.append("Thirty ");
				break;
			case '4':
				str.append("Forty ");
				break;
			case '5':
				str.append("Fifty ");
				break;
			case '6':
				str.append("Sixty ");
				break;
			case '7':
				str.append("Seventy ");
				break;
			case '8':
				str.append("Eighty ");
				break;
			case '9':
				str.append("Ninety ");
				break;
		}

		// Skips the unit after a teen, which the tens switch has already written.
		if (number.charAt(1) != '1')
			OneDigit_English(group, number.charAt(2), str);

		if (number.charAt(0) != '0' || number.charAt(1) != '0' || number.charAt(2) != '0') {
			switch (group) {
				case 2:
					str.append("Thousand ");
					break;
				case 3:
					if (number.charAt(0) == '0' && number.charAt(1) == '0' && number.charAt(2) == '1')
						str.append("Million ");
					else
						str.append("Millions ");
					break;
				case 4:
					if (number.charAt(0) == '0' && number.charAt(1) == '0' && number.charAt(2) == '1')
						str.append("Thousand Million ");
					else
						str.append("Thousand Millions ");
					break;
			}
		}
	}

	/**
	 * A '0' appends nothing, so empty places add no words.
	 */
	public static void OneDigit_English(int group, char dig, SString str) {
		switch (dig) {
			case '1':
				str.append("One ");
				break;
			case '2':
				str.append("Two ");
				break;
			case '3':
				str.append("Three ");
				break;
			case '4':
				str.append("Four ");
				break;
			case '5':
				str.append("Five ");
				break;
			case '6':
				str.append("Six ");
				break;
			case '7':
				str.append("Seven ");
				break;
			case '8':
				str.append("Eight ");
				break;
			case '9':
				str.append("Nine ");
				break;
		}
	}

}
