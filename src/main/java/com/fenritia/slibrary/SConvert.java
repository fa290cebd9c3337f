/*
 * Converts between numbers and text for display and parsing. strToDouble accepts either '.' or ','
 * as the decimal or grouping mark. numberToStr formats through DecimalFormat patterns and sends
 * special "~" prefixes to date formatting or to spelled-out words. doubleToStr and
 * numberToByteSizeSummary go through numberToStr with the default language and country, and
 * getEquivalentBinaryString uses the size summary for bytes that are not text. Parse failures
 * return 0 instead of throwing.
 */
package com.fenritia.slibrary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SConvert {

	public static final char FORMAT_CHAR_ESPECIAL = '~';
	public static final String FORMAT_LETTERS = "~letters";
	public static final String FORMAT_DATE = "~d ";

	/**
	 * Guesses which mark is the decimal one: with two or more of one mark, that mark is grouping;
	 * with one of each, the last is decimal; a lone mark followed by exactly three characters is
	 * grouping. Examples: "1.234.567,89" gives 1234567.89, "1,234.56" gives 1234.56, "1.234" gives
	 * 1234 and "1,5" gives 1.5.
	 */
	public static double strToDouble(String str) {
		if (str == null)
			return 0;
		if (str.length() == 0)
			return 0;
		double number = 0;
		int nPtos = 0, nComas = 0, nPos;
		char lastWas;
		boolean error = false;

		lastWas = ' ';
		nPos = -1;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '.') {
				nPtos++;
				lastWas = ch;
				nPos = i;
			} else if (ch == ',') {
				nComas++;
				lastWas = ch;
				nPos = i;
			}
		}
		// nPos is the index of the last separator, or -1 when there is none, so plain digits go
		// straight to parseDouble.
		if (nPos >= 0) {
			if (nComas > 1) {
				str = str.replaceAll(",", "");
				if (nPtos > 1)
					error = true;
			} else {
				if (nPtos > 1) {
					str = str.replaceAll("\\.", "");
					if (nComas > 1)
						error = true;
					str = str.replaceAll(",", ".");
				} else {
					if (nComas == 1 && nPtos == 1) {
						if (lastWas == '.')
							str = str.replaceAll(",", "");
						else {
							str = str.replaceAll("\\.", "");
							str = str.replaceAll(",", ".");
						}
					} else if (str.length() - nPos == 4) {
						if (lastWas == '.')
							str = str.replaceAll("\\.", "");
						else
							str = str.replaceAll(",", "");
					} else if (lastWas == ',')
						str = str.replaceAll(",", ".");
				}
			}
		}
		try {
			number = Double.parseDouble(str);
		} catch (Exception e) {
			// Unparseable text yields 0, and the message shows the string after the separators
			// were rewritten.
			number = 0;
			error = true;
		}

		if (error)
			System.out.println("<SISCON-SERVER>Error en metodo strToDouble; dato especificado: " + str);

		return number;
	}

	/**
	 * Formats with up to ten decimals and no grouping. When the count of decimals is a nonzero
	 * multiple of three, a '0' is appended, so 1.234 gives "1.2340", which strToDouble reads back
	 * as 1.234 rather than 1234.
	 */
	public static String doubleToStr(double num) {
		String res;

		res = numberToStr("0.##########", num);
		int i = res.indexOf('.');
		if (i < 0)
			i = res.indexOf(',');
		if (i >= 0) {
			int b = res.length() - i - 1;
			if (b >= 3)
				if (b % 3 == 0)
					res = res + '0';
		}

		return res;
	}

	/**
	 * Forces the decimal mark to the given char whatever the locale produced; any other char
	 * leaves the text as formatted.
	 */
	public static String doubleToStr(char decimal, double num) {
		String res;

		res = doubleToStr(num);

		if (decimal == '.')
			res = res.replace(',', '.');
		else if (decimal == ',')
			res = res.replace('.', ',');

		return res;
	}

	/**
	 * Uses powers of 1000, not 1024, with one decimal and default locale symbols: 1500000 gives
	 * "1.5 MByte" and 999 gives "999.0 Byte".
	 */
	public static String numberToByteSizeSummary(int size) {
		double si = 0;
		String suffix = "";
		if (size >= 1000000000) {
			si = size / 1000000000.0;
			suffix = "GByte";
		} else if (size >= 1000000) {
			si = size / 1000000.0;
			suffix = "MByte";
		} else if (size >= 1000) {
			si = size / 1000.0;
			suffix = "KByte";
		} else {
			si = size / 1.0;
			suffix = "Byte";
		};
		return numberToStr("#,##0.0", si) + " " + suffix;
	}

	public static String numberToStr(String format, double number) {
		return numberToStr(format, number, SLanguage.DEFAULT.id, SCountry.DEFAULT);
	}

	/**
	 * Splits a "~" format in place and returns its prefix. The cut is at the index indexOfSymbol
	 * reports from position 1. If the char there is '(', the format keeps only the text after it,
	 * up to the ')' found by indexOfOutsideSymbols; otherwise it keeps the text after the cut.
	 * With no cut, the whole format is the prefix and the format becomes empty.
	 */
	public static String decodeFormatPrefix(SString format) {
		int i1 = format.indexOfSymbol(1, "_");
		String prefix;
		if (i1 >= 0) {
			prefix = format.substring(0, i1);
			if (format.charAt(i1) == '(') {
				format.delete(0, i1 + 1);
				int i2 = format.indexOfOutsideSymbols(")");
				if (i2 >= 0)
					format.delete(i2, format.length());
			} else {
				format.delete(0, i1 + 1);
			}
		} else {
			prefix = format.str();
			format.clear();
		}
		return prefix;
	}

	/**
	 * Picks a path by prefix. "~d " formats the number as an SDate, using the rest as the pattern;
	 * "~letters" spells it out; "@", "&" or "<us>" use US symbols; anything else is a plain
	 * DecimalFormat pattern. An invalid pattern falls back to doubleToStr.
	 */
	public static String numberToStr(String format, double number, int language, int country) {

		if (SString.isPrefix(FORMAT_DATE, format)) {
			SDate date = new SDate(number);
			return date.getString(language, country, format.substring(FORMAT_DATE.length(), format.length()));
		}

		String st = null;

		if (format == null)
			return doubleToStr(number);
		if (format.length() == 0)
			return doubleToStr(number);
		if (format.charAt(0) == FORMAT_CHAR_ESPECIAL) {
			SString pformat = new SString(format);
			String prefix = decodeFormatPrefix(pformat);

			if (SString.equal(prefix, FORMAT_LETTERS)) {
				// The parameters come from the parenthesised list in order: decimals, then an
				// optional language id. A missing or non-numeric decimals value becomes 0 through
				// strToInt.
				int decimals = strToInt(pformat.parameterParenthesis_getNext());
				String slanguage = pformat.parameterParenthesis_getNext();
				if (SString.hasChar(slanguage))
					language = strToInt(slanguage);
				return SConvertNumberToLetter.convert(number, decimals, language);
			}
		}

		try {
			DecimalFormatSymbols otherSymbols = null;
			// "@" and "&" are checked before "<us>", so "@<us>0.00" loses both prefixes.
			if (SString.isPrefix("@", format) || SString.isPrefix("&", format)) {
				format = format.substring(1, format.length());
				otherSymbols = new DecimalFormatSymbols(Locale.US);
			}
			if (SString.isPrefix("<us>", format)) {
				format = format.substring(4, format.length());
				otherSymbols = new DecimalFormatSymbols(Locale.US);
			}
			DecimalFormat formatter;
			if (otherSymbols == null)
				formatter = new DecimalFormat(format);
			else
				formatter = new DecimalFormat(format, otherSymbols);

			st = formatter.format(number);

			// Negative zero formats as "-0"; the sign is dropped so -0.0 shows the same as 0.
			if (number == 0 && SString.hasChar(st))
				if (st.charAt(0) == '-')
					st = st.substring(1, st.length());
		} catch (Exception e) {
			st = doubleToStr(number);
		}
		return st;
	}

	/**
	 * Any parse failure, including null or surrounding spaces, returns 0.
	 */
	public static int strToInt(String str) {
		int result = 0;

		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * Left-pads with zeros up to digits, or keeps only the last digits chars: (7, 3) gives "007"
	 * and (12345, 3) gives "345".
	 */
	public static String intToStr(int value, int digits) {
		SString st = new SString("" + value);

		while (st.length() < digits)
			st.insert("0", 0);
		if (st.length() > digits)
			st.delete(0, st.length() - digits);

		return st.str();
	}

	/**
	 * Reads the byte as unsigned: -1 gives 255, and 127 stays 127.
	 */
	public static int byteToInt(byte by) {
		int res;

		res = by;
		if (by < 0)
			res = by + 256;

		return res;
	}

	/**
	 * The inverse of byteToInt for 0..255: 200 gives -56 and 255 gives -1.
	 */
	public static byte intToByte(int num) {
		int res;

		res = num;
		if (num >= 128)
			res = num - 256;

		return (byte) res;
	}

	/**
	 * Decodes with the platform charset. Text starting with "??? " is returned as it is. When
	 * getContextFormat() is TEXT, text is cut to 1024 chars plus "...". Anything else becomes a size
	 * summary such as "<2.0 KByte>".
	 */
	public static String getEquivalentBinaryString(byte[] bytes) {
		if (bytes == null)
			return null;

		SString result = new SString(new String(bytes));
		if (!result.hasPrefix("??? ")) {
			int contextFormat = result.getContextFormat();
			if (contextFormat == SString.ContextFormat.TEXT) {
				final int MAX_QUERY_RESULT_LENGTH = 1024;
				if (result.length() > MAX_QUERY_RESULT_LENGTH)
					result.assign(result.substring(0, MAX_QUERY_RESULT_LENGTH) + "...");
			} else
				result.assign("<" + numberToByteSizeSummary(result.length()) + ">");
		}
		return result.str();
	}

}
