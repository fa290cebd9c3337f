/*
 * Loads a table's field definitions once, when constructed, and answers lookups on them by column
 * index or by name, matched without regard to case. Lookups report a missing column as -1 or 0. It
 * also builds SQL fragments shaped by the database type read at construction: a field list or "*",
 * and Upper() wrapping of names on Oracle.
 */
package com.fenritia.slibrary;

public class SDBTableDefinition
// Use SDBTableDefinitionCollection to get it.
{	public static final String TAG_TABLEDATA = "tabledata";
	public static final String TAG_FIELD = "field";
	public static final String TAG_FIELDNAME = "fieldname";
	public static final String TAG_SIZE = "size";
	public static final String TAG_REQUIRED = "required";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_NOTE = "note";
	public static final String TAG_COMBINE = "combine";
	public static final String TAG_TYPE = "type";
	public static final String TAG_INDEX = "index";
	public static final String TAG_PRIMARY = "primary";
	public static final String TAG_UNIQUE = "unique";
	public static final String TAG_DESCENDING = "descending";
	public static final String TAG_ASCENDING = "ascending";
    public static final String TAG_CASE_INSENSITIVE = "case_insensitive";

    /**
     * Can be null; size and findColumn then report no columns. The index getters read the array
     * directly, so callers pass an index from findColumn or below size().
     */
    private SDBFieldDefinition[] fieldDefinitions;
	private int databaseType;
	SDBConnection connection;
	
	public SDBTableDefinition(SDBConnection connection,String completeTableName) throws Exception
    {	this.connection = connection;
		// Read once here; both SQL adapt methods branch on this cached value.
		databaseType = connection.getType();
		fieldDefinitions = SDBTableOperations.getFieldDefinitionFromTable(connection,completeTableName);
    }

	public int size()
	{	if (fieldDefinitions== null) return 0;
		return fieldDefinitions.length;
	}
	
	public String getColumnName(int col)
	{	return fieldDefinitions[col].fieldName;
	}

	public int findColumn(String name)
	// returns -1 if not found
	{	if (fieldDefinitions== null) return -1;
		for(int i=0;i<fieldDefinitions.length;i++)
		{	if (SString.equalIgnoreCase(name,fieldDefinitions[i].fieldName)) return i;
		}
		return -1;
	}

	/**
	 * A negative col, such as findColumn's -1, yields 0 instead of indexing the array.
	 */
	public int getColumnPrecision(int col)
	{	if (col>=0) 
			return fieldDefinitions[col].size;
		else
			return 0;
	}

	public int getColumnPrecision(String fieldName)
	{	int col = findColumn(fieldName);
		if (col>=0) 
			return fieldDefinitions[col].size;
		else
			return 0;
	}

	public int getType(int col)
	// returns 0 if not found
	{	if (col<0) return 0;
		return fieldDefinitions[col].type;
	}
	
	public int getType(String fieldName)
	// returns 0 if not found
	{	int col = findColumn(fieldName);
		// An unknown name yields 0. SDBRow.setFromDom compares this result with TYPE_BINARY, so
		// unknown columns keep their text.
		if (col<0) return 0;
		return getType(col);
	}

	public String objectToSql(String equality,Object object)
	// equality is =,>,<, etc or empty string
	{	return SDBQuery.objectToSql_detailed(false,connection, equality, object, -1);
	}

	// ================================= SQL Adapt ==========================================
	public String adapt_generateFieldList()
	// for mssql when doing "top" queries, we should have fieldslist not *
	{	if (databaseType==SDBType.ORACLE_I)
		{	SString list = new SString();
			// For columns a, b, c this gives "a,b,c", with a comma only before the second and
			// later names.
			for(int c=0;c<fieldDefinitions.length;c++)
			{	if (c>0) list.append(",");
				list.append(fieldDefinitions[c].fieldName);
			}
			return list.str();
		}
		else
		{	return "*";
		}
	}

	/**
	 * For Oracle, e.g. "name" becomes "Upper(name)"; other types return the name
	 * unchanged.
	 */
	public String fieldCase(String fieldName)
	// returns uppercase if needed
	{	if (databaseType==SDBType.ORACLE_I)
		{	fieldName = "Upper("+fieldName+")";		
		}
		return fieldName;
	}
}
