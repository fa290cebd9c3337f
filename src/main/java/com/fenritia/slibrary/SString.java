/*
 * A mutable text buffer with tools for tokenizing, searching, word-boundary tests, case changes
 * and one-char-per-byte file and byte I/O, plus static helpers for plain Strings. The consuming
 * readers (the nextStr family and the extract methods) cut what they return off the buffer, so
 * repeated calls walk through the text. Searches that must ignore text inside quotes, parentheses,
 * brackets or braces go through indexOfOutsideSymbols, which nextStrOutsideSymbols, param,
 * getParName and parameterParenthesis_getNext build on. Every word and symbol test reduces to the
 * same rule: ASCII letters and digits, plus any extra characters the caller passes in.
 */
package com.fenritia.slibrary;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

public class SString {
	/**
	 * Codes returned by getContextFormat; every non-text format is at or above BASE_NOT_TEXT, and
	 * UNKNOWN_BINARY shares that base value.
	 */
	public static class ContextFormat {
		public static final int TEXT=1;
		public static final int RTF=2;
		public static final int BASE_NOT_TEXT=1000;
		public static final int UNKNOWN_BINARY=BASE_NOT_TEXT;
		public static final int PDF=BASE_NOT_TEXT+1;
	}
	/**
	 * The single buffer that every instance method reads and edits in place; exchangeText swaps it
	 * between two instances instead of copying.
	 */
	StringBuffer text;
	public SString() {
		text=new StringBuffer();
	}
	/**
	 * A null argument gives an empty buffer, the same as the no-argument constructor.
	 */
	public SString(String str) {
		if(str==null) text=new StringBuffer();
		else text=new StringBuffer(str);
		}
public void append(String Str) {
	if(Str!=null) text.append(Str);
	}
/**
 * Maps each byte to the char 0..255 of the same unsigned value, so a negative byte such as -1
 * becomes char 255; getBytes reverses this.
 */
public void append(byte[] bytes) {
	int i,asc;
	for(i=0;i<bytes.length;i++) {
		asc = bytes[i];
		if(asc < 0) asc = 256 + asc;
		text.append((char)asc);
		}
	}
/**
 * Keeps only the low 8 bits of each char, so text built by append(byte[]) or loadFromFile
 * round-trips exactly, while chars above 255 lose their high bits.
 */
public byte[] getBytes() {
	byte[] result=new byte[text.length()];
	for(int i=0;i<text.length();i++) {
		result[i]=(byte)text.charAt(i);
		}
	return result;
	}
public void appendChar(char c) {
	text.append(c);
	}
/**
 * Returns '\0' instead of throwing for an out-of-range index; several methods below read one past
 * the end and rely on this.
 */
public char charAt(int i) {
	try {
		return text.charAt(i);
		} catch(Exception e) {
		return '\0';
		}
	}
/**
 * Removes every leading and then every trailing char at or below ' ', control chars included, and
 * returns how many were removed.
 */
public int trim() {
	int count=0;
	boolean cont=true;
	do {
	if(text.length()==0) cont=false;
	else if(text.charAt(0)<=' ') {
		text.delete(0,1);
		count++;
		}
	else cont=false;
	} while(cont);
	cont=true;
	do {
	if(text.length()==0) cont=false;
	else {
		int l=text.length();
		if(text.charAt(l-1)<=' ') {
			text.delete(l-1,l);
			count++;
			}
		else cont=false;
		}
	} while(cont);
	return count;
	}
/**
 * Combines with an earlier result, treating negatives as "not found": index 5 with pat at 3 gives
 * 3, pat absent gives 5, and index -1 with pat at 7 gives 7.
 */
public int minIndex(int index,String pat) {
	int i=text.indexOf(pat);
	if(i<0) return index;
	if(index<0) return i;
	if(i<index) return i;
	return index;
	}
public void blank() {
	text.delete(0,text.length());
	}
public void assign(SString Buffer) {
	blank();
	text.append(Buffer.str());
	}
public void assign(String tex) {
	blank();
	if(tex!=null) text.append(tex);
	}
public void assign(char ch) {
	blank();
	text.append(""+ch);
	}
/**
 * The end is clamped to the length; any other invalid range is ignored and leaves the text
 * unchanged.
 */
public void delete(int Desde,int Hasta) {
	try {
		if(Hasta>text.length()) Hasta=text.length();
		text.delete(Desde,Hasta);
		} catch(Exception e) {
		}
	}
/**
 * Removes the first from, the next to found after it, and everything in between; nothing changes
 * unless both are found.
 */
public void deleteBetweenIncluding(String from,String to) {
	int i1=text.indexOf(from);
	if(i1>=0) {
		int i2=indexOf(to,i1+from.length());
		if(i2>i1) {
			text.delete(i1,i2+to.length());
			}
		}
	}
/**
 * Clamps the end and returns "" for a negative start or an empty or reversed range instead of
 * throwing.
 */
public String substring(int desde,int hasta) {
	if(hasta>text.length()) hasta=text.length();
	if(hasta>desde&& desde>=0 && hasta <=text.length()) {
		return text.substring(desde,hasta);
		}
	else return "";
	}
/**
 * Allocates a new buffer, whereas blank empties the existing one.
 */
public void clear() {
	text=new StringBuffer();
	}
/**
 * A null pattern matches only an empty buffer.
 */
public boolean matches(String st) {
	if(st==null) {
		return text.length()==0;
		}
	return text.toString().matches(st);
	}
public void insert(String Patron,int Posicion) {
	text.insert(Posicion,Patron);
	}
public void insert(SString Patron,int Posicion) {
	text.insert(Posicion,Patron.str());
	}
/**
 * Moves the text between the first Patron1 and the next Patron2 into TextoInterno and deletes both
 * markers: "a<b>c" with "<" and ">" gives inner "b", leaves "ac" and returns 1. If Patron1 is
 * found but Patron2 is not, it returns Patron1's position with nothing removed and TextoInterno
 * empty.
 */
public int extractBetween(String Patron1,String Patron2,SString TextoInterno) {
	TextoInterno.clear();
	int i1=text.indexOf(Patron1);
	if(i1>=0) {
		int i2=text.indexOf(Patron2,i1+Patron1.length());
		if(i2>i1) {
			TextoInterno.assign(text.substring(i1+Patron1.length(),i2));
			text.delete(i1,i2+Patron2.length());
			}
		}
	return i1;
	}
/**
 * Same as extractBetween, but both markers are matched only outside quotes and brackets.
 */
public int extractRemoveOutsideSymbols(String Patron1,String Patron2,SString TextoInterno) {
	TextoInterno.clear();
	int i1=indexOfOutsideSymbols(Patron1);
	if(i1>=0) {
		int i2=indexOfOutsideSymbols(Patron2,i1+Patron1.length());
		if(i2>i1) {
			TextoInterno.assign(text.substring(i1+Patron1.length(),i2));
			text.delete(i1,i2+Patron2.length());
			}
		}
	return i1;
	}
/**
 * Returns null when either pattern is missing outside symbols; the buffer is edited only when
 * remove is true.
 */
public String extractBetweenPatterns(String patron1,String patron2,boolean remove) {
	int i1=indexOfOutsideSymbols(patron1);
	if(i1>=0) {
		int i2=indexOfOutsideSymbols(patron2,i1+patron1.length());
		if(i2>i1) {
			String result=text.substring(i1+patron1.length(),i2);
			if(remove) {
				text.delete(i1,i2+patron2.length());
				}
			return result;
			}
		}
	return null;
	}
/**
 * Returns the text before the first divider and deletes it together with the divider, so "a,b,c"
 * yields "a" and leaves "b,c". With no divider it returns the rest and empties the buffer, which
 * found reports as false.
 */
public String nextStr(String divider,SBoolean found) {
	int i=indexOf(divider);
	String res="";
	if(i>=0) {
		res=text.substring(0,i);
		text.delete(0,i+divider.length());
		if(found!=null) found.value=true;
		}
	else {
		res=text.toString();
		blank();
		if(found!=null) found.value=false;
		}
	return res;
	}
public String nextStr(String divider) {
	int i=indexOf(divider);
	String res="";
	if(i>=0) {
		res=text.substring(0,i);
		text.delete(0,i+divider.length());
		}
	else {
		res=text.toString();
		blank();
		}
	return res;
	}
public String nextStrIgnoreCase(String divider) {
	int i=indexOfIgnoreCase(divider);
	String res="";
	if(i>=0) {
		res=text.substring(0,i);
		text.delete(0,i+divider.length());
		}
	else {
		res=text.toString();
		blank();
		}
	return res;
	}
/**
 * Mirror of nextStr working from the end: returns the text after the last divider and cuts the
 * text from that divider onward.
 */
public String nextStrBack(String divider) {
	int i=indexOfBackwards(divider);
	String res="";
	if(i>=0) {
		res=text.substring(i+divider.length(),text.length());
		text.delete(i,text.length());
		}
	else {
		res=text.toString();
		blank();
		}
	return res;
	}
/**
 * Returns the count-th token (1-based), consuming all tokens up to it; a count of zero or less
 * returns null and changes nothing.
 */
public String nextStr(String divider,int count) {
	String result=null;
	for(int i=0;i<count;i++) {
		result=nextStr(divider,null);
		}
	return result;
	}
public String nextStr(char divider) {
	return nextStr(""+divider,null);
	}
/**
 * An empty buffer returns "" without searching.
 */
public String nextStrOutsideSymbols(String divider) {
	if(text.length()==0) {
		return "";
		}
	int i=indexOfOutsideSymbols(divider);
	String res="";
	if(i>=0) {
		res=text.substring(0,i);
		text.delete(0,i+divider.length());
		}
	else {
		res=text.toString();
		blank();
		}
	return res;
	}
/**
 * Word-wraps one line. Text shorter than maxLength is returned whole. Otherwise it breaks at the
 * last space among the first maxLength chars and drops that space: with 10, "hello world again"
 * gives "hello" and leaves "world again". With no space, it cuts maxLength chars and appends "-".
 */
public String nextStrLine(int maxLength) {
	if(text.length()<maxLength) {
		String st=text.toString();
		clear();
		return st;
		}
	for(int i=maxLength-1;i>=0;i--) {
		if(text.charAt(i)==' ') {
			String st=text.substring(0,i);
			text.delete(0,i+1);
			return st;
			}
		}
	String st=text.substring(0,maxLength)+"-";
	text.delete(0,maxLength);
	return st;
	}
/**
 * Compares by Character.toUpperCase at each start from Desde up to the last position where s still
 * fits, returning the first full match or -1.
 */
public int indexOfIgnoreCase(String s,int Desde) {
	for(int x=Desde;x<=(text.length()-s.length());x++) {
		for( int y=0;y<s.length()&&Character.toUpperCase(text.charAt(x+y))==Character.toUpperCase(s.charAt(y));y++) {
			if(y==s.length()-1) return x;
			}
		}
	return -1;
	}

/**
 * index of next word, 
 * @param from start
 * @param symbolsIncludedInWord
 * @return index>0 or -1
 */

public int indexNextWord(int from,String symbolsIncludedInWord) {
	// Phase 0 skips forward until a non-letter, phase 1 returns the next letter; starting inside a
	// word therefore skips the rest of that word and the gap after it.
	int fase=0;
	for(int i=from;i<text.length();i++) {
		if(fase==0) {
			if(!characterIsALetter(i, symbolsIncludedInWord)) fase=1;
			}
		else {
			if(characterIsALetter(i,symbolsIncludedInWord)) return i;
			}
		}
	return -1;
	}
/**
 * Inverse of indexNextWord: skips to the first letter, then returns the next non-letter after it.
 */
public int indexNextSymbol(int from,String symbolsIncludedInWord) {
	int fase=0;
	for(int i=from;i<text.length();i++) {
		if(fase==0) {
			if(characterIsALetter(i, symbolsIncludedInWord)) fase=1;
			}
		else {
			if(!characterIsALetter(i,symbolsIncludedInWord)) return i;
			}
		}
	return -1;
	}
public int indexOfSymbol(int from,String symbolsIncludedInWord) {
	for(int i=from;i<text.length();i++) {
			if(!characterIsALetter(i,symbolsIncludedInWord)) return i;
			}
	return -1;
	}

/**
 * Repeats the chosen search and accepts a hit only when the chars just before and after it are not
 * letters; out-of-range neighbours count as non-letters. A rejected hit resumes one position
 * later, and the loop ends when the search returns -1.
 */
public int indexOfWord(String st,int from,String symbolsIncludedInWord,boolean ignoreCase,boolean outsideSymbols) {
	int i=from;
	while(i>=from) {
		if(outsideSymbols) i=indexOfOutsideSymbols(st,i,ignoreCase);
		else if(ignoreCase) i=indexOfIgnoreCase(st,i);
		else i=indexOf(st,i);
		if(i>=0) {
			if(!characterIsALetter(i-1,symbolsIncludedInWord)&&
				!characterIsALetter(i+st.length(),symbolsIncludedInWord)) {
				return i;
				}
			i++;
			}
		}
	return -1;
	}
/**
 * if symbolsIncludedInWord is null, only the common letters, 
 * if you need add to compare "-" you should add here
 * @param symbolsIncludedInWord
 * @return true if has pure words
 */
public boolean allCharactersAreLetters(String symbolsIncludedInWord) {
	for(int i=0;i<text.length();i++) {
		if(!characterIsALetter(i,symbolsIncludedInWord)) return false;
		}
	return true;
	}
/**
 * return true if is only symbols
 * if symbolsIncludedInWord is null, only the common letters, 
 * if you need add to compare "-" you should add here
 * @param symbolsIncludedInWord
 * @return true if is only symbols
 */
public boolean allCharactersAreSymbols(String symbolsIncludedInWord) {
	for(int i=0;i<text.length();i++) {
		if(characterIsALetter(i,symbolsIncludedInWord)) return false;
		}
	return true;
	}
public int getSymbolCount(String symbolsIncludedInWord) {
	int count=0;
	for(int i=0;i<text.length();i++) {
		if(!characterIsALetter(i,symbolsIncludedInWord)) count++;
		}
	return count;
	}
/**
 * returns true if index i is a letter or number, 
 * if symbolsIncludedInWord is null only the common letters, 
 * if you need add to compare "-" you should add here
 * @param index
 * @param symbolsIncludedInWord
 * @return true if it is a letter or number 
 */
public boolean characterIsALetter(int index,String symbolsIncludedInWord) {
	// Only ASCII a-z, A-Z and 0-9 count, plus any char in symbolsIncludedInWord. Index -1 lands in
	// the catch and positions past the end return false, so text edges act as word boundaries.
	try {
		if(index>=text.length()) return false;
		char ch=text.charAt(index);
		boolean result=
				(ch>='a'&&ch<='z')||
				(ch>='A'&&ch<='Z')||
				(ch>='0'&&ch<='9');
		if(!result&& symbolsIncludedInWord!=null) result=symbolsIncludedInWord.indexOf(ch)>=0;
		return result;
		} catch(Exception e) {
		return false;
		}
	}

	
public int indexOfIgnoreCase(String s) {
	return indexOfIgnoreCase(s,0);
	}
public int indexOf(String s) {
	return text.indexOf(s);
	}
public int indexOfLast(char c) {
	for(int i=text.length()-1;i>=0;i--) {
		if(text.charAt(i)==c) return i;
		}
	return -1;
	}
public int indexOf(char c) {
	for(int i=0;i<text.length();i++) {
		if(text.charAt(i)==c) return i;
		}
	return -1;
	}
public int indexOf(String s,int from) {
	return text.indexOf(s,from);
	}
public int indexOfOutsideSymbols(String s) {
	return indexOfOutsideSymbols(s,0);
	}
public int indexOfOutsideSymbols(String pattern,int from) {
	return indexOfOutsideSymbols(pattern,from,false); /*case sensitive*/
	}

/**
 * Tracks quotes and nesting while scanning and reports a match only where no quote is open and no
 * counter is positive: "a(b,c),d" searched for "," skips index 3, which is inside the parentheses,
 * and returns 6. Under ignoreCase the pattern is lowercased; the first text char goes through
 * Character.toLowerCase and the rest through ASCII-only folding. The pattern must be non-empty,
 * since its first char is read.
 */
public int indexOfOutsideSymbols(String pattern,int from,boolean ignoreCase) {
	char quote=' ';
	if(ignoreCase) {
		pattern=pattern.toLowerCase();
		}
	char ch0=pattern.charAt(0);
	int par=0,bra=0,cur=0;		// Parenthesis,Brakets,Curly braces
	// Stops where the pattern still fits, so the inner loop's text.charAt(i+x) stays in range.
	int max=text.length()-pattern.length()+1;
	for(int i=from;i<max;i++) {
		char ch=text.charAt(i);
		boolean doSymbol=true;
		// A char preceded by a backslash neither opens or closes a quote nor changes the bracket
		// counts.
		if(i>from) {
			// Text like \" should be ignored:
			if(text.charAt(i-1)=='\\') doSymbol=false;
			}
	if(doSymbol) switch(ch) {
			case '"':
			case '\'':
				if(quote==' ') quote=text.charAt(i);
				else {
					if(quote==text.charAt(i)) quote=' ';
					}
				break;
			}
		// Inside quotes or brackets no match is attempted.
		if(par>0||bra>0||cur>0||quote!=' ');
		else if(ch0==ch||(ignoreCase&&ch0==Character.toLowerCase(ch))) {
			boolean ok=true;
			for(int x=1;x<pattern.length();x++) {
				char ch1=text.charAt(i+x);
				if(ignoreCase) {
					if(ch1>='A'&&ch1<='Z') ch1+=32;
					}
				if(pattern.charAt(x)!=ch1) {
					ok=false;
					break;
					}
				}
			if(ok) return i;
			}
		// Counts are updated after the match test, so a pattern beginning with an opening bracket
		// can still match that bracket itself.
		if(doSymbol&&quote==' ') {
			switch(ch) {
				case '(': par++;break;
				case ')': par--;break;
				case '[': bra++;break;
				case ']': bra--;break;
				case '{': cur++;break;
				case '}': cur--;break;
				}
			}
		} /*end for*/
	return -1;
	}
/**
 * Replays the quote and bracket counting over the chars before index and returns true only if
 * every count is back to zero. Unlike indexOfOutsideSymbols, it applies no backslash escape.
 */
public boolean isOutsideSymbols(int index) {
	if(index<0) return true;
	char quote=' ';
	int par=0,bra=0,cur=0;		// Parenthesis,Brakets,Curly braces
	for(int i=0;i<index;i++) {
		switch(text.charAt(i)) {
			case '"':
			case '\'':
				if(quote==' ') quote=text.charAt(i);
				else {
					if(quote==text.charAt(i)) quote=' ';
					}
				break;
			}
		if(quote==' ') switch(text.charAt(i)) {
			case '(': par++;break;
			case ')': par--;break;
			case '[': bra++;break;
			case ']': bra--;break;
			case '{': cur++;break;
			case '}': cur--;break;
			}
		}
	return quote==' '&&par==0&&bra==0&&cur==0;
	}
/**
 * Walks non-overlapping matches left to right and keeps the last start, or -1.
 */
public int indexOfIgnoreCaseLast(String s) {
	int i=-1;// result
	int i1=0;
	do {
		i1=indexOfIgnoreCase(s, i1);
		if(i1>=0) {
			i=i1;
			i1+=s.length();
			}
		}
	while (i1>=0);
	return i;
	}
public int indexOfBackwards(String s) {
	return indexOfBackwards(s,text.length());
	}
/**
 * Walks non-overlapping occurrences forward and returns the last start not beyond fromIndex:
 * "a.b.c" with "." and 2 gives 1, because 3 is past 2.
 */
public int indexOfBackwards(String s,int fromIndex) {
	int i=-1;
	int ui=0;
	while(ui>=0) {
		ui=text.indexOf(s,ui);
		if(ui>fromIndex) return i;
		if(ui>=0) i=ui;
		if(ui>=0) ui+=s.length();
		}
	return i;
	}
/**
 * str returns "" for an empty buffer and strNull returns null.
 */
public String str() {
	if(text.length()==0) return "";
	return text.toString();
	}
public String toString() {
	return str();
	}
public String strNull() {
	if(text.length()==0) return null;
	return text.toString();
	}
public int length() {return(text.length());}
/**
 * Overwrites the char at index: it inserts ch there, then deletes the old char that was pushed one
 * place right.
 */
public void replace(int index,char ch) {
	text.insert(index,ch);
	index++;
	text.delete(index,index+1);
	}
public void toUpperCase() {
	assign(text.toString().toUpperCase());
	}
public void toLowerCase() {
	assign(text.toString().toLowerCase());
	}
/**
 * Lowercases only ASCII capitals in the inclusive range from..to, clamps to to the last index, and
 * returns how many chars changed.
 */
public int toLowerCase(int from,int to) {
	int result=0;
	if(to>=text.length()) to=text.length()-1;
	for(int i=from;i<=to;i++) {
		char ch=text.charAt(i);
		if(ch>='A'&&ch<='Z') {
			ch+=32;
			replace(i,ch);
			result++;
			}
		}
	return result;
	}
/**
 * Lowercases everything, then capitalizes the first char and each char following a non-letter:
 * "hELLO wORLD" becomes "Hello World".
 */
public void toUpperLowerCase() {
	assign(text.toString().toLowerCase());
	boolean convert=true;
	for(int i=0;i<text.length();i++) {
		if(convert) replace(i,Character.toUpperCase(text.charAt(i)));
		convert=!characterIsALetter(i, null);
		}
	}
/**
 * Clears the buffer and reads the file one byte at a time, each as a char 0..255. Returns null on
 * success or an error message; if the file cannot be opened, the buffer is left empty.
 */
public String loadFromFile(String archivo)  {
	String error=null;
	try {
		int i;
		clear();
		FileInputStream infile=null;
		try {
			infile=new FileInputStream(archivo); 
			} catch(Exception e) { 
			error="Could not read file: "+archivo;
			}
		if(infile!=null) {
			try {
				for(i=infile.read();i!=-1;i=infile.read()) {
					appendChar((char)i);
					}
				} finally {
				infile.close();
				}
			}
		} catch(Exception e) {
		error=SGeneral.exceptionToString(e);
		}
	return error;
	}
/**
 * FileOutputStream.write(int) writes only the low 8 bits of each char. Returns null on success or
 * a message.
 */
public String saveToFile(String archivo) {
	String error=null;
	try {
		FileOutputStream outfile=null;
		try {outfile=new FileOutputStream(archivo);} catch(Exception e) {
			error="Could not write to file: "+archivo;
			}
		if(outfile!=null) {
			for(int i=0;i<this.length();i++) {
				outfile.write(this.charAt(i));
				}
			outfile.close();
			}
		} catch(IOException e) {
		error=SGeneral.exceptionToString(e);
		}
	return error;
	}
/**
 * Swaps the two underlying buffers, so each instance afterwards holds the other's text.
 */
public void exchangeText(SString source) {
	StringBuffer sb=text;
	text=source.text;
	source.text=sb;
	}

//Example search=" ";replace="_";
public int replaceText(String search,String replace) {
	return replaceText(search,replace,true,null);
	}
/**
 * Scans left to right over non-overlapping matches and resumes after the inserted text, so
 * replacement text is never searched again: "a a" with "a" to "aa" gives "aa aa" and returns 2. A
 * non-null symbol set skips matches touching a letter on either side. doReplace false only counts,
 * and an empty search returns 0.
 */
public int replaceText(String search,String replace,boolean doReplace,String replaceCompleteWordIncludingTheseSymbols) {
	int count=0;
	if(search.length()==0) return count;
	int i=0,u;
	do {
		i=text.indexOf(search,i);
		if(i>=0) {
			boolean doThis=true;
			if(replaceCompleteWordIncludingTheseSymbols!=null) {
				if(i>0) {
					if(characterIsALetter(i-1,replaceCompleteWordIncludingTheseSymbols)) doThis=false;
					}
				u=i+search.length();
				if(u<text.length()) {
					if(characterIsALetter(u,replaceCompleteWordIncludingTheseSymbols)) doThis=false;
					}
				}
			if(doThis) {
				if(doReplace) {
					text.delete(i,i+search.length());
					insert(replace,i);
					i+=replace.length();
					}
				else {
					i+=search.length();
					}
				count++;
				}
			else {
				i+=search.length();
				}
			}
		} while (i>=0);
	return count;
	}
public boolean hasPrefix(String pattern) {
	if(pattern==null) return false;
	if(text.length()==0) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	for(int i=0;i<pattern.length();i++) {
		if(text.charAt(i)!=pattern.charAt(i)) return false;
		}
	return true;
	}
public boolean hasSuffix(String pattern) {
	if(pattern==null) return false;
	if(text.length()==0) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	int x=text.length()-1;
	for(int i=pattern.length()-1;i>=0;i--) {
		if(text.charAt(x)!=pattern.charAt(i)) return false;
		x--;
		}
	return true;
	}
public boolean hasSuffixIgnoreCase(String pattern) {
	if(pattern==null) return false;
	if(text.length()==0) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	int x=text.length()-1;
	pattern=pattern.toLowerCase();
	SString text1=new SString(this.text.toString());
	text1.toLowerCase();
	for(int i=pattern.length()-1;i>=0;i--) {
		if(text1.charAt(x)!=pattern.charAt(i)) return false;
		x--;
		}
	return true;
	}
public boolean hasPrefixIgnoreCase(String pattern) {
	if(pattern==null) return false;
	if(text.length()==0) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	for(int i=0;i<pattern.length();i++) {
		if(Character.toUpperCase(text.charAt(i))!=Character.toUpperCase(pattern.charAt(i))) return false;
		}
	return true;
	}
/**
 * Deletes every prefix occurrence through the end of its line, including a CRLF or LFCR pair, or
 * through the end of the text. Each search resumes at the deletion point because the following
 * text has moved there. A "\r" is looked for only when no "\n" follows.
 */
public void removePrefixToEndOfLine(String prefix,boolean respectSymbols) {
	int i=0,x;
	do {
	if(respectSymbols) i=indexOfOutsideSymbols(prefix,i);
	else i=indexOf(prefix,i);
	if(i>=0) {
		if(respectSymbols) {
			x=indexOfOutsideSymbols("\n",i+1);
			if(x<0) x=indexOfOutsideSymbols("\r",i+1);
			}
		else {
			x=indexOf("\n",i+1);
			if(x<0) x=indexOf("\r",i+1);
			}
		if(x>0) {
			if(x+1<length()&&charAt(x)=='\r'&&charAt(x+1)=='\n') x++;
			else if(x+1<length()&&charAt(x)=='\n'&&charAt(x+1)=='\r') x++;
			x++;
			}
		if(x<=0) x=length();
		delete(i,x);
		}
	} while (i>=0)
		;
	}
/**
 * Overwrites each ch1 with ch2 by inserting ch2 and deleting the shifted original.
 */
public void replaceCharacter(char ch1,char ch2) {
	for(int i=0;i<text.length();i++) {
		if(text.charAt(i)==ch1) {
			text.insert(i, ch2);
			text.delete(i+1,i+2);
			}
		}
	}
/**
 * count 0
 * @param position
 * @param separator
 * @return 
 */
public String param(int position,String separator) {
	// Works on a copy, taking position+1 tokens split outside symbols: "a;b;(c;d)" with ";" and 2
	// gives "(c;d)". A negative position returns null.
	SString line=new SString(text.toString());
	String result=null;
	for(int i=0;i<=position;i++) {
		result=line.nextStrOutsideSymbols(separator);
		}
	return result;
	}
public String param(int position,String separator,String removeChars) {
	return removeCharacters(param(position,separator),removeChars);
	}
/**
 * PDF and RTF are detected by their leading chars, and only beyond minimum lengths of 5 and 9
 * chars. Everything else is binary or text according to formatIsBinary, and an empty buffer counts
 * as TEXT.
 */
public int getContextFormat() {
	if(text.length()>4&&text.charAt(0)=='%'
		&&text.charAt(1)=='P'
		&&text.charAt(2)=='D'
		&&text.charAt(3)=='F') return ContextFormat.PDF;
	if(text.length()>8&& text.charAt(0)=='{'
		&&text.charAt(1)=='\\'
		&&text.charAt(2)=='r'
		&&text.charAt(3)=='t'
		&&text.charAt(4)=='f') return ContextFormat.RTF;
	if(formatIsBinary()) return ContextFormat.UNKNOWN_BINARY;
	return ContextFormat.TEXT;
	}
/**
 * Among at most the first 100 chars, counts those below 32 or above 127, apart from newline,
 * carriage return and tab. It is binary when that count exceeds a tenth of the chars checked: 11
 * of 100 is binary, 10 is not.
 */
private boolean formatIsBinary() {
	int max=text.length(),code,controls=0;
	final int LIMIT_SIZE_TEXT=100;
	if(max>LIMIT_SIZE_TEXT) max=LIMIT_SIZE_TEXT;
	for(int i=0;i<max;i++) {
		char c=text.charAt(i);
		if(c=='\n'||c=='\r'||c=='\t');
		else {
			code=c;
			if(code>127||code<32) {
				controls++;
				}
			}
		}
		if(text.length()==0) return false; // It's not binary but it isn't text. 
		if(controls>max/10) return true;
		return false;
		}
// The result is in the object
public void convertRTFToPlain() {
	// The text becomes bytes through String.getBytes in the platform default charset and is parsed
	// by Swing's RTFEditorKit; any exception leaves the text unchanged.
	if(getContextFormat()==ContextFormat.RTF) {
		try {
			ByteArrayInputStream inpStr = new ByteArrayInputStream(text.toString().getBytes());
			RTFEditorKit rtf = new RTFEditorKit();
			Document doc = rtf.createDefaultDocument();
			rtf.read(inpStr, doc,0);
			assign(doc.getText(0, doc.getLength()));
			} catch(Exception e) {}
		}
	}
/**
 * Finds "name=" at the start or after a char that is not a letter, digit or underscore, then takes
 * the value up to the next space outside quotes and brackets. Without such a space it runs to the
 * end, dropping a trailing '}'. Matching outer quotes are stripped: in "a=1 b='x y'", name b gives
 * "x y".
 */
public String getParName(String name) {
	int i=-1,i2;
	name+="=";
	if(hasPrefix(name)) i=0;
	else i=text.indexOf(name);
	while(i>0&&characterIsALetter(i-1,"_")) i=text.indexOf(name,i+1);
	if(i<0) return null;
	i+=name.length();
	i2=indexOfOutsideSymbols(" ",i);
	if(i2<0) {
		i2=text.length();
		if(text.charAt(text.length()-1)=='}') i2--;
		}
	if(i2-i>=1) { // Avoid quotations 
		char ch=text.charAt(i);
		if(ch=='\''||ch=='"') {
			if(ch==text.charAt(i2-1)) {
				i++;i2--;
				}
			}
		}
	return text.substring(i,i2);
	}
/**
 * On each call, removes one enclosing pair of parentheses if present, consumes the next
 * ';'-separated token outside symbols, and strips matching outer quotes: "('a';b)" yields "a" and
 * then "b".
 */
public String parameterParenthesis_getNext() {
	if(text.length()==0) return null;
	if(text.charAt(0)=='('&&text.charAt(text.length()-1)==')') {
		text.delete(0,1);
		text.delete(text.length()-1,text.length());
		}
	if(text.length()==0) return null;
	SString result=new SString(nextStrOutsideSymbols(";"));
	if(result.length()>=2) {
		boolean deleteCom=result.charAt(0)=='\''&&result.charAt(result.length()-1)=='\'';
		if(!deleteCom) deleteCom=result.charAt(0)=='\"'&&result.charAt(result.length()-1)=='\"';
		if(deleteCom) {
			result.delete(0,1);
			result.delete(result.length()-1,result.length());
			}
		}
	// Scans backwards so that deleting a backslash does not shift the chars still to be checked; a
	// backslash is removed only before a quote char.
	for(int i=result.length()-1;i>=0;i--) {
		if(result.charAt(i)=='\\') {
			char ch=result.charAt(i+1);
			if(ch=='\''||ch=='"') {
				result.delete(i,i+1);
				}
			}
		}
	return result.str();
	}
/**
 * Scans from the second-to-last char down. Each char 195 is deleted, and the char that followed it
 * is either remapped by the table below or kept as it is. Walking backwards keeps the deletions
 * from shifting unvisited positions.
 */
public static String Utf8_to_Ascii(String st) {
	if(st==null) return null;
	SString result=new SString(st);
	int i;
	for(i=result.length()-2;i>=0;i--) {
		int c=result.charAt(i);
		if(c==195) {
			result.delete(i,i+1);
			c=result.charAt(i);
			char r=(char)c;
			switch(c) {
				case 145:r='Ñ';break; /*ch==209*/
				case 161:r='á';break; // ch==225 Ã¡
				case 169:r='é';break;
				case 173:r='í';break; // ch==237 Ã­
				case 177:r='ñ';break;
				case 179:r='ó';break;
				case 186:r='ú';break; // ch==250 Ãº
				}
			result.replace(i,r);	
			}
		}
	return result.str();
	}
/**
 * Inverse of Utf8_to_Ascii: each listed char is replaced by its mapped value, and a char 195 is
 * inserted before it. Iterating from the end keeps the insertions clear of chars not yet visited.
 */
public static String Ascii_to_Utf8(String st) {
	if(st==null) return null;
	SString result=new SString(st);
	int i;
	for(i=result.length()-1;i>=0;i--) {
		int c=result.charAt(i);
		char r=(char)c;
		switch(c) {
			case 209:r='\u0091';break; /*ch==209*/
			case 225:r='\u00A1';break; // ch==225 Ã¡
			case 233:r='\u00A9';break;
			case 237:r='\u00AD';break; // ch==237 Ã­
			case 241:r='\u00B1';break;
			case 243:r='\u00B3';break;
			case 250:r='\u00BA';break; // ch==250 Ãº
			}
		if(r!=c) {
			result.replace(i,r);
			result.insert(String.valueOf((char)195),i);
			}
		}
	return result.str();
	}
/**
 * Removes every occurrence of each listed char; null text yields "" and null removeChars returns
 * the text unchanged.
 */
public static String removeCharacters(String text,String removeChars) {
	SString result=new SString(text);
	if(removeChars!=null) {
	for(int i=0;i<removeChars.length();i++) {
		for(int x=result.length()-1;x>=0;x--) {
			if(result.charAt(x)==removeChars.charAt(i)) {
				result.delete(x,x+1);
				}
			}
		}
		}
	return result.str();
	}
public static boolean isClear(String texto) {
	if(texto==null) return true;
	if(texto.length()==0) return true;
	return false;
	}
public static boolean hasChar(String texto) {
	if(texto==null) return false;
	if(texto.length()==0) return false;
	return true;
	}

/**
 * Null counts as empty; equal lengths plus indexOf at 0 mean the contents are identical.
 */
public static boolean equal(String st1,String st2) {
	if(st1==null) st1="";
	if(st2==null) st2="";
	if(st1.length()==0) return st2.length()==0;
	if(st2.length()==0) return false;
	if(st1.length()!=st2.length()) return false;
	return st1.indexOf(st2)==0;
	}
public static boolean equalIgnoreCase(String st1,String st2) {
	if(st1==null) st1="";
	if(st2==null) st2="";
	if(st1.length()==0) return st2.length()==0;
	if(st2.length()==0) return false;
	if(st1.length()!=st2.length()) return false;
	return st1.equalsIgnoreCase(st2);
	}
public static String nullToText(String text) {
	if(text==null) return "";
	return text;
	}
public static boolean isPrefix(String pattern,String text) {
	if(pattern==null||text==null) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	for(int i=0;i<pattern.length();i++) {
		if(text.charAt(i)!=pattern.charAt(i)) return false;
		}
	return true;
	}
public static boolean isSuffix(String pattern,String text) {
	if(pattern==null||text==null) return false;
	if(pattern.length()>text.length()) return false;
	if(pattern.length()==0) return false;
	int x=text.length()-1;
	for(int i=pattern.length()-1;i>=0;i--) {
		if(text.charAt(x)!=pattern.charAt(i)) return false;
		x--;
		}
	return true;
	}

/**
 * Increments text like an odometer, value times. Digits, lowercase and uppercase letters wrap with
 * a carry, and any other char simply advances. A carry past the leftmost char inserts "0", which
 * then becomes "1": "a9" gives "b0", "99" gives "100", "z" gives "1a". A negative value returns
 * the text unchanged.
 */
public static String addString(String text,int value) {
	SString st=new SString(text);
	if(value>=0) {
		for(int i=0;i<value;i++) {
			int carry=1;
			int x=st.length()-1;
			while(carry!=0&&x>=0) {
				char ch=st.charAt(x);
				if(ch=='9') ch='0';
				else if(ch=='z') ch='a';
				else if(ch=='Z') ch='A';
				else {
					carry=0;
					ch++;
					}
				st.replace(x,ch);
				x--;
				if(carry>0&&x<0) {
					st.insert("0",0);
					x=0;
					}
				}
			}
		}
	return st.str();
	}
/**
 * Inc if st1 less than st2
 * Dec if st1 greather than st2
 * @param st1
 * @param st2
 * @return 0 if is equal or more if less than
 */
public static int getDifference(String st1,String st2) {
	// Steps the lower string by addString until the two are equal, at most 10 steps: "a1" to "a3"
	// returns 2, and the reverse order returns -2. If they never meet, it returns 999 with the
	// sign of the direction.
	int i;
	int dir=1;
	if(CompareStr(st1,st2)>0) dir=-1;
	int count=0;
	for(i=0;i<10;i++) {
		if(equal(st1,st2)) {
			return count;
			}
		count+=dir;
		if(dir>0) st1=addString(st1,1);
		else     st2=addString(st2,1);
		}
	return dir*999;
	}
/**
 * True for "1", for text containing '.' or ',' whose value by SConvert.strToDouble exceeds 0.5, or
 * for "SI" in any case.
 */
public static boolean isTrue(String st) {
	if(st==null) return false;
	if(st.length()==0) return false;
	if(equal(st,"1")) return true;
	if(st.indexOf(".")>=0) return SConvert.strToDouble(st)>0.5;
	if(st.indexOf(",")>=0) return SConvert.strToDouble(st)>0.5;
	if(st.equalsIgnoreCase("SI")) return true;
	return false;
	}
/**
 * Null stays null; text made only of chars at or below ' ' becomes "".
 */
public static String trimString(String text) { 
	if(text==null) return null;
	int i1=-1;
	int i;
	for(i=0;i<text.length();i++) {
		if(text.charAt(i)>' ') {
			i1=i;
			break;
			}
		}
	if(i1==-1) return "";
	int i2=text.length();
	for(i=text.length()-1;i>=0;i--) {
		if(text.charAt(i)>' ') {
			i2=i+1;
			break;
			}
		}
	return text.substring(i1,i2);
	}
public static String booleanToText(boolean data) {
	if(data) return "1";
	return "0";
	}
public static int CompareStr(String st1,String st2) {
	if(st1==null) st1="";
	if(st2==null) st2="";
	return st1.compareTo(st2);
	}

/**
 * Supports one '*': "ab*" matches "abc", and "a*c" and "*c" match it too. A reference without '*'
 * must equal the data.
 */
public static boolean wildEqual(String reference,String data) {
	// Splits only at the first '*', so later asterisks count as literal chars. "a*c" matches "abc"
	// as prefix "a" plus suffix "c". A null reference matches null or empty data.
	if(reference==null) {
		if(data==null) return true;
		if(data.length()==0) return true;
		return false;
		}
	if(data==null) return false;
	if("*".equals(reference)) return true;
	int i=reference.indexOf("*");
	if(i<0) return equal(reference,data);
	SString ref=new SString(reference);
	String left=ref.nextStr("*");
	String right=ref.str();
	if(right.length()==0) return isPrefix(left,data);
	if(left.length()==0) return isSuffix(right,data);
	return isPrefix(left,data)&&isSuffix(right,data);
	}
/**
 * returns true if ch is a letter or number, 
 * if symbolsIncludedInWord is null only the common letters, 
 * if you need add to compare "-" you should add here
 * @param ch
 * @param symbolsIncludedInWord
 * @return true if it is a letter or number 
 */
public static boolean thisCharacterIsALetter(char ch,String symbolsIncludedInWord) {
	// Static form of characterIsALetter for a single char, using the same ASCII-plus-extras rule.
	try {
		boolean result=
				(ch>='a'&&ch<='z')||
				(ch>='A'&&ch<='Z')||
				(ch>='0'&&ch<='9');
		if(!result&& symbolsIncludedInWord!=null) result=symbolsIncludedInWord.indexOf(ch)>=0;
		return result;
		} catch(Exception e) {
		return false;
		}
	}
}
