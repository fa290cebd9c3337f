package com.fenritia.slibrary;

import java.util.Random;

/**
 * Table level operations: field definitions, indexes, constraints and table lists.
 * 
 * @category DataBase
 *
 */
public class SDBTableOperations {
	
	
	/**
	 * Get the field definition of a table using the dataReader of a connection.
	 * 
	 * @param connectionReference
	 * @param tableNameReference
	 *            the reference of the table
	 * @return SDBFieldDefinition[] the definitions of the fields
	 * @throws SException if the query cannot be opened
	 */
	public static SDBFieldDefinition[] getFieldDefinitionFromTable(	SDBConnection connectionReference,	String tableNameReference) throws SException {

		//take the fields definition from a table, using an empty query
		SDBQuery query = new SDBQuery(connectionReference,null);		
		// The condition 0=1 is never true, so only the column metadata is returned.
		query.assign("Get field definition from table (SDBGeneral)", "SELECT * FROM " + tableNameReference + " where 0=1");
		query.setOperation_ReadForward();
		
		String sterror = query.open(true);
		
		if (sterror != null) throw new SException(sterror + "  " + query.sqlText.str());
		
		SDBFieldDefinition[] record = null;
		
		if (sterror == null) {
			query.next();
		
			record = new SDBFieldDefinition[query.getColumnCount()];
			for (int c = 1; c <= query.getColumnCount(); c++) {
				SDBFieldDefinition field = new SDBFieldDefinition(false);
				field.fieldName = query.getColumnName(c);
				field.size = query.getColumnPrecision(c);
				
				int type = 0; //used when the type is not recognized
				// Only the equivalent types named in SDBFieldDefinition are kept; any other type
				// is stored as 0.
				switch (query.queryGetEquivalentType(c)) {
				case SDBFieldDefinition.TYPE_STRING:
					type = SDBFieldDefinition.TYPE_STRING;
					break;
				case SDBFieldDefinition.TYPE_INTEGER:
					type = SDBFieldDefinition.TYPE_INTEGER;
					break;
				case SDBFieldDefinition.TYPE_BOOLEAN:
					type = SDBFieldDefinition.TYPE_BOOLEAN;
					break;
				case SDBFieldDefinition.TYPE_FLOAT:
					type = SDBFieldDefinition.TYPE_FLOAT;
					break;
				case SDBFieldDefinition.TYPE_DATE:
					type = SDBFieldDefinition.TYPE_DATE;
					break;
				case SDBFieldDefinition.TYPE_BINARY:
					type = SDBFieldDefinition.TYPE_BINARY;
					break;
				default:
				}
				field.type=type;
				
				// Column numbers start at 1 and array slots at 0, so column c goes to slot c-1.
				record[c-1]=field;
			}
			query.closeQuery();
		}
				
		return record;		
		
		
	}
	
	/**
	 * When creating a table using a xml specification, this will creates the create table statement.
	 *
	 * @param dbType
	 * @param fieldDefs
	 * @param realTableName
	 * @return the sql for creating the table
	 */
	public static String sqlText_createTable(int dbType, SDBFieldDefinition[] fieldDefs, String realTableName) {
		SString st = new SString();

		
		if (fieldDefs!=null) {
			st.append("CREATE TABLE "+realTableName+" (\n");
			st.append(sqlText_createTable_addFields(dbType, fieldDefs));
			st.append(")");
		}
		
		return st.str();		
	}


	/**
	 * Creates the sql for creating a table according to the definition of fields in the array.
	 * @param dbType
	 * @param fieldDefs
	 * @return the field list of the create table statement
	 */
	private static String sqlText_createTable_addFields(int dbType, SDBFieldDefinition[] fieldDefs) {
		SString st = new SString();
		
		if (fieldDefs != null) {
			for (int r=0; r<fieldDefs.length; r++) {
				if (r>0) {
					st.append(",\n");
				}
				st.append(fieldDefs[r].fieldName);
				st.append(" " + fieldDefs[r].getFieldTypeText(dbType));

				// A definition whose properties are null is written without NOT NULL.
				if (fieldDefs[r].properties!=null && fieldDefs[r].properties.required) {
					st.append(" NOT NULL");
				}
			}
		}
		
		return st.str();
	}

	
	
	/**
	 * @category DataBase
	 * @param dbType
	 * @param fieldDef
	 * @param realTableNameAdj
	 * @return
	 */
	public static String sqlText_modifyFieldDef(int dbType, SDBFieldDefinition fieldDef, String realTableNameAdj) {
		String sql="";
		String fieldTypeText = fieldDef.getFieldTypeText(dbType);

		// The default form (ALTER COLUMN) is used for every type except Oracle and MySQL. MySQL's
		// CHANGE COLUMN takes the old and the new name, so the name is given twice to keep it
		// unchanged.
		switch (dbType) {
			default:
				sql = "ALTER TABLE " + realTableNameAdj + " ALTER COLUMN " + fieldDef.fieldName + " " + fieldTypeText;
				break;
			case SDBType.ORACLE_I:
				sql = "ALTER TABLE " + realTableNameAdj + " MODIFY " + fieldDef.fieldName + " " + fieldTypeText;
				break;
			case SDBType.MYSQL_I:
				sql = "ALTER TABLE " + realTableNameAdj + " CHANGE COLUMN " + fieldDef.fieldName + " " + fieldDef.fieldName + " " + fieldTypeText;
			break;
		}			
		
		return sql;
	}
	
		
	/**
	 * Generates an array of field definitions from any xml containning the xml tag "tabledata" and under it all the fields 
	 * surrounded by the xml tag "field", all data about the fields must be described inside the field tag.
	 * The fields are:
	 * <p>fieldname
	 * <p>description
	 * <p>size
	 * <p>type
	 * <p>combine
	 * <p>required
	 * <p>index
	 * <p>primary
	 * <p>unique
	 * 
	 * @param xmlContext
	 * @return
	 */
	public static SDBFieldDefinition[] getFieldDefinitionFromXml(String xmlContext) {
		SString initialContext = new SString(xmlContext);
		SDBFieldDefinition[] record=null;
		String context;
		SString fieldData;
		int count=0;
		
		context = SXml.get(initialContext, "tabledata", true, false);

		
		// Two passes over the same text: pass 0 only counts the field tags, and pass 1 allocates
		// an array of exactly that size and fills it. With no field tags the result is an empty
		// array.
		for (int t=0; t<2; t++) {
			// Each pass starts again from the full tabledata text, because reading a field moves
			// through initialContext.
			initialContext.assign(context);
			fieldData = new SString();
			if (t==1) record=new SDBFieldDefinition[count];
			count=0;
			// The loop ends only when no field is left, so each call has to move past the field it
			// returns.
			do {
				fieldData.assign(SXml.get(initialContext, "field", true,true));
				if (fieldData.length()>0) {
					if (t==1) {
						SDBFieldDefinition field = new SDBFieldDefinition(true);
						field.fieldName=SXml.get(fieldData, "fieldname");
						field.properties.description=SXml.get(fieldData, "description");
						field.size=SConvert.strToInt(SXml.get(fieldData, "size"));
						field.properties.combine=SXml.get(fieldData, "combine");
						// The flags required, index, primary and unique are true for any number
						// above zero; "1" gives true, and "0" or a missing tag gives false.
						field.properties.required=SConvert.strToInt(SXml.get(fieldData, "required"))>0;
						field.type=SConvert.strToInt(SXml.get(fieldData, "type"));
						field.properties.index=SConvert.strToInt(SXml.get(fieldData, "index"))>0;
						field.properties.primary=SConvert.strToInt(SXml.get(fieldData, "primary"))>0;
						field.properties.unique=SConvert.strToInt(SXml.get(fieldData, "unique"))>0;
						
						record[count]=field;
					}
					count++;
				}
			} while (fieldData.length()>0);
		}
		
		return record;
	}
	



	/**
	 * Takes the definition of fields from the table.
	 * 
	 * @param connectionReference
	 * @param tableNameReferenceAdj
	 * @param referenceFieldDef
	 * @return 
	 * @throws Exception 
	 */
	public static SDBFieldDefinition[] getCompleteFieldDefinitionFromTable(	SDBConnection connectionReference,	String tableNameReferenceAdj, SDBFieldDefinition[] referenceFieldDef) throws Exception {
		// Type and size always come from the table. Only the combine, index, primary, required and
		// unique properties are taken from referenceFieldDef; the description is not taken.
		SDBFieldDefinition[] record = getFieldDefinitionFromTable(connectionReference,tableNameReferenceAdj);
		
		for (int c=0; c<record.length; c++) {
			//set the descriptor properties for the fields
			record[c].createSpecialProperties();
		}


		switch (connectionReference.getType()) {
			case SDBType.MSSQL_I:
				break;
		}
		
		//Copy any additional information from the referencefield definition.
		if (referenceFieldDef != null) {
			for (int c=0; c<record.length; c++) {
					for (int f=0; f<referenceFieldDef.length; f++) {
						// Names match ignoring case, and the first match wins. Fields with no
						// match keep the properties set by createSpecialProperties.
						if (SString.equalIgnoreCase(record[c].fieldName, referenceFieldDef[f].fieldName)) {
							record[c].properties.combine=referenceFieldDef[f].properties.combine;
							record[c].properties.index=referenceFieldDef[f].properties.index;
							record[c].properties.primary=referenceFieldDef[f].properties.primary;
							record[c].properties.required=referenceFieldDef[f].properties.required;
							record[c].properties.unique=referenceFieldDef[f].properties.unique;
		
							break;
						}
					}
			}
		}
		
		return record;
	}
	
    /**
     * Return the field definition with the given name
     * @param fieldDefs the field definitions to search
     * @param fieldname the name of the field
     * @return The definition of the field (null, if not found)
     */
    public static SDBFieldDefinition getFieldDefinition(SDBFieldDefinition[] fieldDefs, String fieldname) {
    	// fieldDefs must not be null. The first name that matches, ignoring case, is returned.
    	for (int i=0;i<fieldDefs.length; i++) {
    		if (SString.equalIgnoreCase(fieldname, fieldDefs[i].fieldName)) {
    			return fieldDefs[i];
    		}
    	}
    	return null;
    }

    
    
	/**
	 * 
	 * @category DataBase
	 * @param realTableNameAj the real table name to which this function will add afield
	 * @param fieldDef the definition of the field to add
	 * @return an error if the query fails
	 */
	public static String addFieldToTable(SDBConnection connection, String realTableNameAj, SDBFieldDefinition fieldDef) {
		String error=null;
		Random randomGenerator = new Random();		
		
		SDBQuery query = new SDBQuery(connection,null);
		String sql="";
				
		String fieldTypeText = fieldDef.getFieldTypeText(connection.getType());
		
		sql="ALTER TABLE " + realTableNameAj + " ADD " + fieldDef.fieldName + " " + fieldTypeText;
		
		String constraintName=null;
		// Only a required field named "sid" (any case) gets the temporary default. On MSSQL and
		// Oracle it fills the rows already in the table with 25 characters of a generated UID, so
		// that NOT NULL can be applied to them.
		if (fieldDef.properties.required && SString.equalIgnoreCase(fieldDef.fieldName, "sid")) {
			//a default value is needed when adding a NOT NULL field; it is removed after the field is created.
			constraintName=realTableNameAj+"_"+fieldDef.fieldName+"_"+randomGenerator.nextInt(1000000);
			switch (connection.getType()) {
				case SDBType.MSSQL_I:
					sql+=" constraint " + constraintName + " default right("+query.adapt_getUID()+",25)";
					break;
				case SDBType.ORACLE_I:
					sql+=" default substr(" + query.adapt_getUID() + ",1,25)";
					break;
			}
		}
		if (fieldDef.properties.required) {
			sql+=" not null";
		}
				
		query.assign("Add Field", sql);
		error=query.open(false);
		query.closeQuery();		
		
		// The default is removed even when the ADD failed. Its error is ignored; the returned
		// error is always the one from the ADD.
		if (constraintName!=null) {
			//unnecesary default, to be erased
			sql = "";
			switch (connection.getType()) {
				case SDBType.MSSQL_I:
					sql += "alter table "+realTableNameAj+" drop constraint "+constraintName;
					break;
				case SDBType.MYSQL_I:
					sql += "alter table "+realTableNameAj+" alter "+fieldDef.fieldName+" drop default";
					break;
				case SDBType.ORACLE_I:
					sql += "alter table "+realTableNameAj+" modify "+fieldDef.fieldName+" default null";
					break;
			}
			query.assign("Add field (remove default)", sql);
			query.open(false);
			query.closeQuery();
		}
		
		//set the index, if neccesary. But only if the creation of the field was ok.
		if (error==null && fieldDef.properties.index)
			createIndex(connection,realTableNameAj, fieldDef);

		
		return error;
		
	}

	/**
	 * Creates an index for the indicated field of the indicated table.
	 * @category DataBase
	 * @param connection
	 * @param realTableNameAj
	 * @param fieldDef
	 */
	public static String createIndex(SDBConnection connection, String realTableNameAj, SDBFieldDefinition fieldDef) {
		String error=null;
		
		//ensure that any existing index is erased
		deleteIndex(connection,realTableNameAj, fieldDef.fieldName);
		
		//ensure that any unique constraint that uses this field is erased too.
		deleteConstraint(connection, realTableNameAj, fieldDef.fieldName);
		
		// The existing index and constraints are dropped first, even when no index is wanted; in
		// that case the method only drops them and returns null.
		if (fieldDef.properties.index) {
			//set the fields
			String fields = fieldDef.fieldName;
			if (!SString.isClear(fieldDef.properties.combine)) {
				// combine holds further columns separated by commas. With field "A" and combine
				// "B,C" the index is built on (A,B,C).
				fields+=","+fieldDef.properties.combine;
			}
			
			//set the name
			String indexName=getIndexName(connection, realTableNameAj, fieldDef.fieldName);
			
			if (connection.getType() == SDBType.ORACLE_I) {
			}

			//create index
			SDBQuery query = new SDBQuery(connection,null);
			query.assign("Table Operations: Create index", "CREATE");
			if (fieldDef.properties.unique) {
				query.sqlText.append(" UNIQUE");
			}
			query.sqlText.append(" INDEX "+indexName+" ON "+realTableNameAj+" ("+fields+")");
			
			
			switch (connection.getType()) {
			case SDBType.MSSQL_I:
				error=query.open(false);
				
				//on failure, retry replacing an existing index
				if (error!=null) {
					query.sqlText.append(" WITH DROP_EXISTING");
					error=query.open(false);
				}
				break;
			
			case SDBType.MYSQL_I:
				error=query.open(false);
				break;
			
			case SDBType.ORACLE_I:
				error=query.open(false);
				break;
			
			// Nothing is run for Informix, so the result is null.
			case SDBType.INFORMIX_I:
				break;
			}
			query.closeQuery();			
		}
		
		return error;
	}
	
	/**
	 * This erases the named index (of the table) that handles this field.
	 * 
	 * @param connection
	 * @param realTableName
	 * @param fieldname
	 * @return 
	 */
	public static String deleteIndex(SDBConnection connection, String realTableName, String fieldname) {
		String error = null;
		
		switch (connection.getType()) {
			case SDBType.MSSQL_I:
				error=deleteIndexMsSql(connection, realTableName, fieldname);
				break;
			case SDBType.MYSQL_I:
				error=deleteIndexMySql(connection, realTableName, fieldname);
				break;
			case SDBType.ORACLE_I:
				error=deleteIndexOracle(connection, realTableName, fieldname);
				break;
			case SDBType.INFORMIX_I:
				break;
		}
		
		return error;
	}
	
	
	/**
	 * Erases the indexes of the table whose names follow the naming of getIndexName for the given field.
	 * @param connection
	 * @param realTableName
	 * @param fieldname
	 * @return an error if the query failed
	 */
	private static String deleteIndexMsSql(SDBConnection connection, String realTableName, String fieldname) {
		String error=null;
		
		SDBQuery query = new SDBQuery(connection,null);
		// The pattern follows getIndexName: I_<hash>_<FIELD>_<TABLE>. In LIKE, "_" matches any
		// single character. The returned error is the one from the last drop, or from the select
		// when nothing is dropped.
		query.assign("Table operations: Delete index MsSql", "select name from sys.indexes where  name like 'I_%_"+sqlLiteral(fieldname)+"_"+sqlLiteral(realTableName)+"' and object_name(object_id) ='"+sqlLiteral(realTableName)+"'");
		query.setOperation_ReadForward();
		
		error=query.open(true);
		while (query.next()) {
			String indexName = query.getString("name");
			
			SDBQuery queryDelete = new SDBQuery(connection,null);
			queryDelete.assign("Table operations: Drop index", "Drop index "+realTableName+"."+indexName);
			error=queryDelete.open(false);
			queryDelete.closeQuery();
		}
		
		query.closeQuery();
		
		return error;
	}
	
	/**
	 * Erases the indexes of the table whose names follow the naming of getIndexName for the given field.
	 * @param connection
	 * @param realTableName
	 * @param fieldname
	 * @return an error if the query failed
	 */
	private static String deleteIndexOracle(SDBConnection connection, String realTableName, String fieldname) {
		String error=null;
		
		SDBQuery query = new SDBQuery(connection,null);
		//only the first 16 characters of the field and table part of the name are matched
		String fieldTable = (fieldname+"_"+realTableName).toUpperCase();
		if (fieldTable.length()>16) {
			fieldTable = fieldTable.substring(0,16);
		}
		
		query.assign("Table operations: Delete index Oracle", "select index_name from all_indexes where  index_name like 'I_%_"+sqlLiteral(fieldTable)+"%' and upper(table_name) ='"+sqlLiteral(realTableName.toUpperCase())+"'");
		query.setOperation_ReadForward();
		
		error=query.open(true);
		while (query.next()) {
			String indexName = query.getString("index_name");
			
			SDBQuery queryDelete = new SDBQuery(connection,null);
			queryDelete.assign("Table operations: Drop index", "Drop index "+indexName);
			error=queryDelete.open(false);
			queryDelete.closeQuery();
		}
		
		query.closeQuery();
		
		return error;
	}
	
    /**
     * Erases the indexes of the table that use any of the given fields.
     * @param realTableName
     * @param fields comma separated field names
     * @return the error of the last query executed
     */
    private static String deleteIndexMySql(SDBConnection connection, String realTableName, String fields) {
            String error=null;
            fields = fields.toUpperCase();
    		
    		//look for all
            SDBQuery query = new SDBQuery(connection, null);
            query.assign("Table operations: Delete index MySQL", "show index from "+realTableName);
    		query.setOperation_ReadForward();
    		error=query.open(true);
    		
            while (query.next()) {
            	String Key_name = query.getString("Key_name");
            	String Column_name = query.getString("Column_name");
            	// Commas are added on both sides so that whole column names are compared. Fields
            	// "A,B" become ",A,B,", which contains ",A," but not ",AB,".
            	if ((","+fields+",").indexOf(","+Column_name.toUpperCase()+",")>=0) {
            	
	            	SDBQuery queryDelete = new SDBQuery(connection, null);
	            	queryDelete.assign("Table operations: Drop index", "Drop index "+Key_name+" on "+realTableName);
	    			error=queryDelete.open(false);
	    			queryDelete.closeQuery();
            	} // if
            } //while
    		query.closeQuery();
            return error;
    }
	
    /**
     * Erases all constraints that contain the given field in a table.
     * @param connection
     * @param realTableName
     * @param fieldname
     */
    public static void deleteConstraint(SDBConnection connection, String realTableName, String fieldname) {
		// Constraints are dropped only on MSSQL and MySQL; the other types do nothing.
		switch (connection.getType()) {
			case SDBType.MSSQL_I:
				deleteConstraintMsSql(connection, realTableName, fieldname);
				break;
			case SDBType.MYSQL_I:
				deleteConstraintMySql(connection, realTableName, fieldname);
				break;
		}
    }
    
	/**
	 * Deletes the constraint given by the table and the field name.
	 * It can be used to make sure that any unecesary constraint is erased.
	 * 
	 * @param realTableName
	 * @param fieldname
	 * @return 
	 */
	private static String deleteConstraintMsSql(SDBConnection connection, String realTableName, String fieldname) {
		String error=null;
		
		SDBQuery query = new SDBQuery(connection,null);
		// In LIKE, "__" matches any two characters, so any object name with the field name and at
		// least two characters on each side is dropped. The caller discards the returned error.
		query.assign("Table operations: Delete constrint", "select name from dbo.sysobjects where  name like '%__"+sqlLiteral(fieldname)+"__%' and object_name(parent_obj)='"+sqlLiteral(realTableName)+"'");
		query.setOperation_ReadForward();
		
		query.open(true);
		while (query.next()) {
			String constraintName = query.getString("name");
			
			SDBQuery queryDelete = new SDBQuery(connection,null);
			queryDelete.assign("Table operations: Drop constraint", "alter table "+realTableName+" Drop constraint "+constraintName);
			error=queryDelete.open(false);
			queryDelete.closeQuery();
		}
		
		query.closeQuery();
		
		return error;
	}

    /**
     * Not implemented for MySQL.
     * @param realTableName
     * @param fieldname
     */
    private static void deleteConstraintMySql(SDBConnection connection, String realTableName, String fieldname) {
    }

	/**
	 * Doubles the single quotes of a value that is placed inside an SQL string literal.
	 */
	private static String sqlLiteral(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Builds an index name that can later be found and deleted easily.
	 */
	private static String getIndexName(SDBConnection connection, String realTableName, String field) {
		// Field and table are upper-cased, so the same pair always yields the same name whatever
		// case it is given in.
		int maxLength=99;
		field=field.toUpperCase();
		realTableName=realTableName.toUpperCase();
		switch (connection.getType()) {
		case SDBType.MSSQL_I:
			maxLength=99;
			break;
		case SDBType.ORACLE_I:
			// There is no break here: control falls into the empty default, and the limit stays
			// 30.
			maxLength=30;
		default:
			
		}
		
		
		//numeric hash of the table name
		int x=0, m=1;
		for (int i=0; i<realTableName.length(); i++) {
			// Each character is weighted by a power of ten, and int overflow wraps. Example: "AB"
			// gives 65*1 + 66*10 = 725, so the name becomes "I_725_FIELD_AB".
			x=x+m*realTableName.charAt(i);
			m=m*10;
		}
		
		x=Math.abs(x);
		
		
		String indexName="I_"+x+"_"+field+"_"+realTableName;
		
		// The name is cut to the length limit, 99 on MSSQL and 30 on Oracle, so a long name loses
		// the end of the table name.
		if (indexName.length()>maxLength) {
			indexName=indexName.substring(0,maxLength);
		}
		
		return indexName;
	}
	
	/**
	 * Returns the tables of the connection, optionally filtered by a pattern.
	 * 
	 * @category DataBases
	 * @param pattern
	 * @param toCase 1 for upper case, -1 for lower case
	 * @return
	 * @throws SException 
	 */
	public static ListString getTableList(SDBConnection connection, String pattern, int toCase) throws SException {
		ListString result=null;
		// Returns null for a null connection, for Informix (no query is built) and when the query
		// fails to open.
		if (connection == null) return null;

		int posPattern;
		SDBQuery query = new SDBQuery(connection,null);
		
		switch (connection.getType()) {
		case SDBType.MSSQL_I:
			query.assign("Get table list (mssql)", "Select table_name from information_schema.tables where table_type='BASE TABLE'");
			if (SString.hasChar(pattern)) query.sqlText.append(" and table_name like '"+sqlLiteral(pattern)+"'");
			break;
		case SDBType.MYSQL_I:
			// SHOW TABLES takes no pattern here, so for MySQL the names are filtered only by the
			// loop below.
			query.assign("Get table list (mySql)", "SHOW TABLES");
			break;
		case SDBType.ORACLE_I:
			query.assign("Get table list (oracle)", "SELECT table_name  FROM all_tables where "+query.adapt_addToUpperCaseIfNeeded("owner")+"=Upper('"+sqlLiteral(connection.params.databaseName)+"') or "+query.adapt_addToUpperCaseIfNeeded("owner")+"=Upper('"+sqlLiteral(connection.params.login)+"')");
			if (SString.hasChar(pattern)) query.sqlText.append(" and "+query.adapt_addToUpperCaseIfNeeded("table_name")+" like "+query.adapt_addToUpperCaseIfNeeded("'"+sqlLiteral(pattern)+"'"));
			break;
		}
		
		
		if (query.sqlText.length()>0) {
			query.setOperation_ReadForward();
			query.open(true);
	
			if (query.openOk) {
				result = new ListString(true);
				
				//treat % in case the call is the like
				posPattern=-1;
				if (pattern != null) {
					pattern = pattern.toUpperCase();
					posPattern = pattern.indexOf("%");
					// A lone leading "%" is matched with endsWith and a lone trailing "%" with
					// startsWith. Otherwise the whole pattern is a regular expression, in which each
					// "%" stands for ".*".
					if (posPattern==0 && pattern.indexOf("%",1)<0) {
						pattern = pattern.substring(1,pattern.length());
					} else if (posPattern==pattern.length()-1) {
						pattern = pattern.substring(0,pattern.length()-1);
					} else {
						pattern = pattern.replace("%", ".*");
						posPattern=-1;
					}
				}
	
				try {
					while (query.next()) {
						String st=query.getString(1);
						
						//if it's a pattern, check the table name against it
						String stu = st.toUpperCase(); 
						boolean b = true;
						if (pattern != null) {
							if (posPattern==0) {
								b=stu.endsWith(pattern);
							} else if (posPattern>0) {
								b=stu.startsWith(pattern);
							} else {
								// Both sides are upper-cased, so "orders" matches only the table
								// ORDERS, ignoring case.
								b=stu.matches(pattern);
							}				
						}
						
						if (b) {
							// Any other toCase value keeps each name in the case the database
							// returns it.
							if (toCase==1)			st=st.toUpperCase();
							else if (toCase==-1)	st=st.toLowerCase();
							
							result.add(st);
						}
					}
				} catch (Exception e) {
					query.closeQuery();
					throw new SException(e);
				}
			}
		}
		query.closeQuery();
		
		return result;
	}
}
