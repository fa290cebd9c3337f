/*
 * Describes one table column by name, type code, size and optional extra properties, and maps the
 * type code to a column type name for MS SQL, MySQL, Oracle or a default.
 */
package com.fenritia.slibrary;

public class SDBFieldDefinition {
	public String fieldName;
	public int type;
	public int size;
	public SpecialProperties properties;
	
	public class SpecialProperties {
		public String combine;
		public boolean required;
		public String description;
		public boolean index;
		public boolean unique;
		public boolean primary;
		
        
	}

	/**
	 * Type codes that SDBField and SDBDataset compare against the values returned by the table
	 * definition's getType.
	 */
	public static final int TYPE_STRING= 1;
	public static final int TYPE_INTEGER= 3;
	public static final int TYPE_BOOLEAN= 5;
	public static final int TYPE_FLOAT= 6;
	public static final int TYPE_CURRENCY= 7;
	public static final int TYPE_DATE = 9;
	public static final int TYPE_DATETIME = 11;
	public static final int TYPE_BINARY = 15;
	
	/**
	 * Creates the properties only when absent, so repeated calls keep the values already set.
	 */
	public void createSpecialProperties() {
		if (properties==null) properties= new SpecialProperties();
	}
	
	// databaseType is an SDBType index; any other value uses the default type name
	public String getFieldTypeText(int databaseType) {  // connection.databaseType
		// The string length comes from size; for example, size 40 gives "Varchar(40)", or
		// "varchar2(40)" for Oracle. An unlisted type returns null.
		if (type==TYPE_STRING) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "Varchar(" + size +")";
			case SDBType.MYSQL_I: return "Varchar(" + size +")";
			case SDBType.ORACLE_I: return "varchar2(" + size+")";
			default: return "Varchar(" + size +")";
			}
		} else if (type==TYPE_INTEGER) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "Int";
			case SDBType.MYSQL_I: return "Int";
			case SDBType.ORACLE_I: return "Integer";
			default: return "Int";
			}
		}if (type==TYPE_BOOLEAN) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "Bit";
			case SDBType.MYSQL_I: return "Bit";
			case SDBType.ORACLE_I: return "Number(1)";
			default: return "Bit";
			}
		} else if (type==TYPE_CURRENCY) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "Money";
			// MySQL keeps 2 decimals for currency and 8 for float.
			case SDBType.MYSQL_I: return "Double(30,2)";
			case SDBType.ORACLE_I: return "Number(*,2)";
			default: return "Money";
			}
		} else if (type==TYPE_FLOAT) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "Float";
			case SDBType.MYSQL_I: return "Double(30,8)";
			case SDBType.ORACLE_I: return "Number";
			default: return "Float";
			}
		} else if (type==TYPE_DATE || type==TYPE_DATETIME) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "DateTime";
			case SDBType.MYSQL_I: return "DateTime";
			case SDBType.ORACLE_I: return "Date";
			default: return "DateTime";
			}
		} else if (type==TYPE_BINARY) {
			switch(databaseType) {
			case SDBType.MSSQL_I: return "image";
			case SDBType.MYSQL_I: return "longblob";
			case SDBType.ORACLE_I: return "Blob";
			default: return "Blob";
			}
		} else return null;
		
	}

	/**
	 * Passing true creates the extra properties at once; otherwise they stay null until
	 * createSpecialProperties.
	 */
	public SDBFieldDefinition(boolean complete) {
		if (complete) properties= new SpecialProperties();
	}
}
