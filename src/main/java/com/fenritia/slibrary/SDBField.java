/*
 * Holds one column value of an SDBRow. The runtime class of dataObj records its type, and getters
 * convert between types on demand. set(String) and set(double) look up the column's type in the
 * owning dataset's table definition to pick the class they store.
 */
package com.fenritia.slibrary;

public class SDBField {
	
	/**
	 * The class is String, SInt, SDouble, SDate, SBoolean or byte[]; null stands for an empty
	 * value.
	 */
	public Object dataObj;
	public String name;
	/**
	 * Owning row; the table definition is reached through its dataset.
	 */
	private SDBRow row;
	
	public SDBField(SDBRow _row, String fieldname) {
		name= fieldname;
		row= _row;
	}
	
	public boolean isString() { return (dataObj instanceof String); }
	public boolean isInt() { return (dataObj instanceof SInt); }
	public boolean isDate() { return (dataObj instanceof SDate); }
	public boolean isBoolean() { return (dataObj instanceof SBoolean); }
	public boolean isDouble() { return (dataObj instanceof SDouble); }
	public boolean isBytes() { return (dataObj instanceof byte[]); }
	public boolean isNull() { return (dataObj==null); }
	
	
	/**
	 * Returns null for a null value, for unknown types and for a date whose getDaysTime is 0;
	 * bytes decode with the platform default charset and booleans give "1" or "0".
	 */
	public String getString() {
		int x;
		SDate dat;
		String result;
		
		if (isString()) return (String) dataObj;
		
		if (isInt()) return ""+getInt();
		if (isDouble()) return SConvert.doubleToStr(getDouble());
		if (isDate()) {
			dat= getDate();
			if (dat.getDaysTime()==0) return null;
			// A date with no day part prints only its time, and a date-time at midnight loses the
			// trailing " 00:00:00".
			if (dat.getDays()==0) {
				result= dat.getString(SLanguage.DEFAULT.id, SCountry.DEFAULT,"HH:mm:ss");
			} else {
				result= dat.getString(SLanguage.DEFAULT.id, SCountry.DEFAULT,"dd/MM/yy HH:mm:ss");
			}
			x= result.indexOf(" 00:00:00");
			if (x>0) result= result.substring(0,x);
			return result;
		}
		if (isBytes()) return new String( (byte[]) dataObj);
		
		if (isBoolean()) { if (getBoolean()) return "1"; else return "0"; }
		
		return null;
	}
	
	/**
	 * Doubles are rounded with Math.round, so 2.5 gives 3 and -2.5 gives -2; strings are parsed,
	 * and other types give 0.
	 */
	public int getInt() {
		double n;
		if (isInt()) return ((SInt) dataObj).value;
		
		if (isDouble()) { 
			n= ((SDouble) dataObj).value;
			return (int) Math.round(n);
		}
		
		if (isString()) return SConvert.strToInt(getString());

		return 0;
	}
	
	public double getDouble() {
		if (isDouble()) return ((SDouble) dataObj).value;
		if (isInt()) return getInt();
		if (isString()) return SConvert.strToDouble(getString());

		return 0;
	}
	
	public SDate getDate() {
		if (isDate()) return (SDate) dataObj;
		if (isString()) return new SDate(getString());
		return null;
	}
	
	public byte[] getBytes() {
		String st;
		if (isBytes()) return (byte[]) dataObj;
		
		if (isString()) { st= getString(); if (st==null) return null; else return st.getBytes(); }
		return null;
	}
	
	
	/**
	 * A string is true when it parses to an integer above zero, so "1" is true and "0" is false.
	 */
	public boolean getBoolean() {
		if (isBoolean()) return ((SBoolean) dataObj).value;
		if (isString()) return SConvert.strToInt(getString())>0;
		return false;
	}
	
	/**
	 * Converts text into the class that matches the column's type; a null string clears the value.
	 */
	public void set(String data) throws Exception {
		int fieldType;
		SDBTableDefinition tab;
		
		if (data==null) dataObj= null;
		else {
			
			fieldType= -1;
			tab= row.dataset.getTableDefinition();
			if (tab!=null) fieldType= tab.getType(name);
			
			switch(fieldType) {
			case SDBFieldDefinition.TYPE_STRING:
				// For string columns, an empty string is stored as null.
				if (data==null) dataObj= null; else if (data.length()==0) dataObj= null; else dataObj= new String(data);
				break;
			case SDBFieldDefinition.TYPE_INTEGER:
				dataObj= new SInt(SConvert.strToInt(data));
				break;
			case SDBFieldDefinition.TYPE_BOOLEAN:
				dataObj= new SBoolean( SConvert.strToInt(data)>0 );
				break;
			case SDBFieldDefinition.TYPE_FLOAT: //Number:
			case SDBFieldDefinition.TYPE_CURRENCY:
				dataObj= new SDouble(SConvert.strToDouble(data));
				break;
			case SDBFieldDefinition.TYPE_DATE:
			case SDBFieldDefinition.TYPE_DATETIME:
				dataObj= new SDate(data);
				break;
			case SDBFieldDefinition.TYPE_BINARY:
				dataObj= data.getBytes();
				break;
			// A column missing from the definition keeps the text as a String.
			default:
				if (data==null) dataObj= null; else dataObj= new String(data);
				break;
			}
		}
	}
	
	public void set(boolean data) {
		dataObj= new SBoolean(data);
	}
	
	public void set(SDate data) {
		if (data==null) dataObj= null;
		else dataObj= new SDate(data);
	}
	
	
	public void set(byte[] data) {
		if (data==null) dataObj= null;
		else dataObj= data;
	}
	
	/**
	 * On date or date-time columns, the number is stored as an SDate; otherwise it is stored as an
	 * SDouble.
	 */
	public void set(double data) throws Exception {
		int fieldType;
		SDBTableDefinition tab;
		
		fieldType= -1;
		tab= row.dataset.getTableDefinition();
		if (tab!=null) fieldType= tab.getType(name);
		
		switch(fieldType) {
		case SDBFieldDefinition.TYPE_DATE:
		case SDBFieldDefinition.TYPE_DATETIME:
			dataObj= new SDate(data);
			break;
		default: // Double o currency
			dataObj= new SDouble(data);
		}
	}
	
	public void set(int data) {
		dataObj= new SInt(data);
	}
	
	
	public void setObject(Object data) {
		dataObj= data;
	}
	
	
	public void setClear() {
		dataObj= null;
	}
	
	/**
	 * Copies through the setter for the source's stored type, so a string source is converted
	 * again to this field's own column type.
	 */
	public void copyContent(SDBField fromField) throws Exception {
		if (fromField.isNull()) {
			setClear();
		} else if (fromField.isString()) {
			set(fromField.getString());
		} else if (fromField.isBoolean()) {
			set(fromField.getBoolean());
		} else if (fromField.isDate()) {
			set(fromField.getDate());
		} else if (fromField.isDouble()) {
			set(fromField.getDouble());
		} else if (fromField.isInt()) {
			set(fromField.getInt());
		} else if (fromField.isBytes()) {
			set(fromField.getBytes());
		}
	}
	
	/**
	 * Returns -1 when the query reports column 0 for the name, 1 when equal and 0 otherwise; a
	 * non-null field against a null query value gives 0, and doubles match within 1e-13.
	 */
	public int isEqualToQuery(SDBQuery query) {
		int qc;
		boolean ok, qnull;
		byte[] b1, b2;
		
		qc= query.findColumn(name);
		if (qc==0) return -1; else ok= true;
		if (qc>0) qnull= query.getIsNull(qc); else qnull= true;
		
		if (isNull()) {
			if (qnull) ok= true; else ok= false;
		} else {
			if (isString()) ok= SString.equal(getString(), query.getString(qc));
			
			if (qnull) return 0; 
			
			if (isBoolean()) ok= (getBoolean()==query.getBoolean(qc));
			else if (isDate()) ok= (getDate().isEqual(query.getDateTime(qc)));
			else if (isDouble()) ok= Math.abs( getDouble()- query.getDouble(qc))<0.0000000000001;
			else if (isInt()) ok= getInt()==query.getInt(qc);
			else if (isBytes()) { 
				b1= this.getBytes(); 
				b2= query.getBytes(qc);
				if (b1==null || b2==null || b1.length!=b2.length) ok= false;
				else {
					for(int b=0; b< b1.length; b++) {
						if (b1[b]!=b2[b]) ok= false;
					}
				}
			}
		}
		if (ok) return 1; else return 0;
	}
}
