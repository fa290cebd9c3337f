/*
 * Keeps an in-memory list of SDBRow objects for one database table. Rows come from a query, from
 * XML DOM nodes or from another dataset, and are written back one at a time. For each write, the
 * row's key field is turned into a where condition and matching records are counted; exactly one
 * match is updated, none is inserted when allowed, and more than one is an error. Columns are
 * filtered through the table definition, which is loaded lazily: fields absent from the schema are
 * skipped, and string columns pass their precision to the SQL conversion. lastReferecedRow records
 * the row most recently returned by the accessors.
 */
package com.fenritia.slibrary;

import org.w3c.dom.Node;

public class SDBDataset {
	/**
	 * When set, addFieldQuery reads the key value for the match condition from this query instead
	 * of from the row being written.
	 */
	public SDBQuery queryReferenceData= null;
	public String tableNameRaw;
	public SDBConnection connection;
	/**
	 * Filled by getTableDefinition on first use from the connection's definition collection, then
	 * reused.
	 */
	public SDBTableDefinition tableDefinition= null;
	/**
	 * Each entry has an empty name and holds an SDBRow in its object slot; the list is unsorted,
	 * so row order is insertion order.
	 */
	public ListStringSet rows;
	
	private String title;
	private String keyfield;
	
	// Last row returned by append, insert, getRow or getLastRow
	public SDBRow lastReferecedRow;
	
	/**
	 * _rawTableNameForQuery is pasted unchanged into every generated SQL statement; when _keyfield
	 * is null, the count query for a write matches the whole table.
	 */
	public SDBDataset(String _title, SDBConnection _connection, String _rawTableNameForQuery, String _keyfield) {
		super();
		rows= new ListStringSet(false); // Not sorted
		connection= _connection;
		tableNameRaw= _rawTableNameForQuery;
		title= _title;
		keyfield= _keyfield;
	}
	
	public SDBRow appendRow() {
		SDBRow row= new SDBRow(this);
		StringSet s= rows.add("",row);
		lastReferecedRow= (SDBRow) s.object;
		return lastReferecedRow; 
	}
	
	/**
	 * An index at or beyond the row count appends instead, so insertRow(5) on a three-row dataset
	 * adds a fourth row at the end.
	 */
	public SDBRow insertRow(int index) {
		SDBRow row= new SDBRow(this);
		StringSet s;
		if (index>= rows.size()) s= rows.add("",row);
		else s= rows.insert(index, "",row);
		lastReferecedRow= (SDBRow) s.object;
		return lastReferecedRow;
	}
	
	public String getKeyField() { return keyfield; }
	public void setKeyField(String _keyField) { keyfield=_keyField; }
		
	public int getRowCount() {
		return rows.size();
	}
	
	/**
	 * Returns null past the end; callers must pass a non-negative index.
	 */
	public SDBRow getRow(int index) {
		if (index>= rows.size()) return null;
		
		lastReferecedRow= (SDBRow) rows.get(index).object;
		return lastReferecedRow;
	}
	
	public SDBRow getLastRow() {
		if (getRowCount()<=0) return null;
		
		lastReferecedRow= (SDBRow) rows.get(getRowCount()-1).object;
		return lastReferecedRow;
	}
	
	/**
	 * Replaces the list object rather than clearing it, so a reference to the old rows list still
	 * sees the old rows.
	 */
	public void deleteRows() {
		rows= new ListStringSet(false);
		lastReferecedRow= null;
	}
	
	public void deleteRow(int index) {
		rows.remove(index);
	}
	
	/**
	 * Appends one row per remaining result, advancing the query with next() until it is exhausted,
	 * and returns how many were added; existing rows are kept.
	 */
	public int setRowsFromQuery(SDBQuery query, String omitFields, boolean ommitBinaries) throws Exception {
		SDBRow row;
		int count= 0;
		while (query.next()) {
			row= appendRow();
			row.populateFromQuery(query, omitFields, ommitBinaries);
			count++;
		}
		return count;
	}
	
	public void test_print() {
		int r,c;
		SDBRow row;
		
		System.out.println("Test method: Dataset:------------------------");
		for(r=0; r< getRowCount(); r++) {
			row= getRow(r);
			
			for(c=0; c< row.getColCount(); c++) {
				System.out.print(" " + row.getFieldName(c)+ "="+row.getString(c));
			}
			System.out.println();
		}
	}
	
	/**
	 * Sorts rows fromRecord..toRecord in place by a ';'-separated list of field names, comparing
	 * the first field and moving to the next only on a tie; rows outside the range keep their
	 * positions.
	 */
	public void sortRowsByDouble(String fields, int fromRecord, int toRecord) {
		int r,r2,r3;
		boolean move;
		
		// Negative bounds mean the first and last rows, so sortRowsByDouble("name;-amount", -1,
		// -1) sorts the whole dataset by name ascending, then amount descending.
		if (fromRecord<0) fromRecord= 0;
		if (toRecord<0) toRecord= getRowCount()-1;
		
		class Item {
			Object value;
			boolean reverso;
			Item nextItem;
			
			/**
			 * A null value sorts before any non-null one, and SDouble values within 0.0000001 are
			 * equal; mismatched types cause a cast exception that is caught, so they compare as 0.
			 */
			private int compare(Object obj1, Object obj2) {
				int res= 0;
				try {
					if (obj1==null) { if (obj2==null) return 0; else return -1; }
					if (obj2==null) return 1;
					if (obj1 instanceof SInt) { if (((SInt)obj1).value > ((SInt)obj2).value) return 1; else if (((SInt)obj1).value < ((SInt)obj2).value) return -1; else return 0; }
					if (obj1 instanceof SDouble) { if (((SDouble)obj1).value > ((SDouble)obj2).value +0.0000001) return 1; else if (((SDouble)obj1).value < ((SDouble)obj2).value -0.0000001) return -1; else return 0; }
					if (obj1 instanceof String) return ((String)obj1).compareTo((String)obj2);
				} catch(Exception e) {
				}
				return res;
			}
			
			/**
			 * Walks both chains of sort keys in step and returns the first non-zero comparison,
			 * negated for a descending key.
			 */
			public int compareAll(Item currentItem) {
				Item item1, item2;
				int comp;
				
				item1= this;
				item2= currentItem;
				while (item1!=null) {
					comp= compare(item1.value, item2.value);
					if (comp==0) { item1= item1.nextItem; item2= item2.nextItem; } else {
						if (item1.reverso) comp= -comp;
						return comp;
					}
				}
				return 0; // If they are equal everywhere, they are considered equal.
			}
		}
		
		class Record {
			int position;
			Item item;
			
		}
		
		Record[] records;
		Record rec;
		SDBRow row;
		
		// One Record per row in the range keeps its original index; for rows 2..4 the array has
		// three entries with positions 2, 3 and 4.
		records= new Record[toRecord - fromRecord +1];
		SString sfields= new SString();
		
		for(r=0; r< records.length; r++) {
			records[r]= new Record();
			row= getRow(r+fromRecord);
			records[r].position= r+fromRecord;
			sfields.assign(fields);
			
			Item lastItem= null;
			while(sfields.length()>0) {
				String fieldname= sfields.nextStr(";");
				Item item= new Item();
				// A leading '-' marks a descending key and is stripped before the lookup; each
				// name must be non-empty because its first character is read.
				if (fieldname.charAt(0)=='-') { item.reverso= true; fieldname= fieldname.substring(1, fieldname.length()); }
				item.value= row.getObject(fieldname);
				if (lastItem==null) records[r].item= item; else lastItem.nextItem= item;
				lastItem= item;
			}
		}
		
		// Bubble sort that swaps only when the left record compares strictly greater, so records
		// with equal keys keep their original order.
		for(r=records.length-1; r>=1; r--) {
			for(r2= 0; r2<r; r2++) {
				move= records[r2].item.compareAll(records[r2+1].item) > 0;
				if (move) {
					rec= records[r2];
					records[r2]= records[r2+1];
					records[r2+1]= rec;
				}
			}
		}
		
		// An index outside the range takes its old row, and an index inside it takes the row at
		// the position stored in the sorted record.
		ListStringSet newRows= new ListStringSet(false);
		for(r=0; r< getRowCount(); r++) {
			if (r>= fromRecord && r<= toRecord) r3= records[r - fromRecord].position; else r3= r;
			StringSet s= rows.get(r3);
			newRows.set(r, s.name, s.object);
		}
		rows= newRows;
	}
	
	/**
	 * Overwrites the content of row toRow with that of row fromRow; both indexes must exist, since
	 * getRow returns null past the end.
	 */
	public void copy(int fromRow, int toRow) throws Exception {
		SDBRow fromRowObj, toRowObj;
		
		fromRowObj= getRow(fromRow);
		toRowObj= getRow(toRow);
		
		toRowObj.copyContent(fromRowObj);
	}
	
	/**
	 * Existing rows are removed first, and each source row is then appended and its content
	 * copied, so both datasets end up with the same number of rows.
	 */
	public void copyRowsFromDataset(SDBDataset sourceDataset) throws Exception {
		int r;
		SDBRow fromRow, newRow;
		
		rows.clear();
		for(r= 0; r< sourceDataset.getRowCount(); r++) {
			fromRow= sourceDataset.getRow(r);
			newRow= appendRow();
			newRow.copyContent(fromRow);
		}
	}
	
	/**
	 * Only direct children whose node name equals tagRow become rows, appended after any existing
	 * ones; a null node adds nothing.
	 */
	public void setFromDom(Node nodeTable, String tagRow, boolean convertBase64Binaries) throws Exception {
		SDBRow row;
		Node node;
		
		if (nodeTable==null) return;
		
		node= nodeTable.getFirstChild();
		while (node!=null) {
			if (node.getNodeName().equals(tagRow)) {
				row= appendRow();
				row.setFromDom(node, convertBase64Binaries);
			}
			node= node.getNextSibling();
		}
	}
	
	public SDBTableDefinition getTableDefinition() throws Exception {
		if (tableDefinition == null) {
			tableDefinition= connection.getTableDefinitionCollection().getTableDefinition(this.tableNameRaw);
		}
		return tableDefinition;
	}
	
	/**
	 * Returns -1 when the field's column is not in the table definition, the column precision for
	 * string columns, and Integer.MAX_VALUE otherwise; callers write a field only when the result
	 * is above zero.
	 */
	private int rowFieldIsValid(SDBRow row, int i) throws Exception {
		String fieldName;
		SDBTableDefinition tab= null;
		int col;
		int size= Integer.MAX_VALUE;
						
		tab= getTableDefinition();
		
		fieldName= row.getFieldName(i);
			
		col= tab.findColumn(fieldName);
		if (col<0) return -1; // Not found in schema
		if (tab.getType(col)== SDBFieldDefinition.TYPE_STRING) size= tab.getColumnPrecision(col);
		
		return size;
	}
	
	/**
	 * Builds one insert statement from the row's schema fields, runs it, and throws SException
	 * carrying the dataset title and the database error.
	 */
	public void db_appendRow(SDBRow row) throws SException {
		SDBField field;
		SString fields= new SString();
		SString values= new SString();
		String error;
		SDBQuery queryUpdate= null;
		int size, i, iField;
		String data;
		Object obj;
		
		queryUpdate= new SDBQuery(connection, null);
		
		
		try {
			i=0; iField=0;
			size= 0;
			
			while(i< row.getColCount()) {
				
				field= row.getField(i);
				size= rowFieldIsValid(row, i);
				
				if (size>0) {

					// Null values are left out of the column list, so those columns get whatever
					// the database assigns on insert.
					obj= field.dataObj;
					if (obj!=null) {
						
						if (iField>0) { fields.append(", "); values.append(", "); }
						
						data= queryUpdate.objectToSql(null, obj, size);
						
						fields.append(field.name);
						values.append(data);
						
						iField++;
					}
				}
				i++;
			}
		} catch (Exception e) { throw new SException(title+" / " + SGeneral.exceptionToString(e)); }
		
		queryUpdate.assign("-Dataset insert- "+ title,"insert into " + tableNameRaw + " ("+ fields.str()+ ") values (" + values.str() + ")");
		error= queryUpdate.open(false);
		if (error!= null) {
			String st= queryUpdate.sqlText.str();
			
			// The SQL added to the error text is cut to its first 4000 characters.
			if (st.length()>4000) st= st.substring(0, 4000);
			error= error + " Query: " + st;
		}
		queryUpdate.closeQuery();
		
		if (error!=null) throw new SException("<sc>"+title+" / "+ error);
	}
	
	/**
	 * Writes each row with fixRepeated off; the first failing row stops the loop with its
	 * exception, and rows before it stay written.
	 */
	public void db_updateRows(boolean allowAppend) throws Exception {
		
		int r;
		SDBRow row;
		
		for (r= 0; r< getRowCount(); r++) {
			row= getRow(r);
			db_updateRow_throw(row, allowAppend, false, true);
		}
		
	}
	
	/**
	 * Same as above, except that fixRepeated lets a key matching exactly two records be reduced by
	 * one before the write.
	 */
	public void db_updateRows(boolean allowAppend, boolean fixRepeated) throws Exception {
		
		int r;
		SDBRow row;
		
		for (r= 0; r< getRowCount(); r++) {
			row= getRow(r);
			db_updateRow_throw(row, allowAppend, fixRepeated, true);
		}
		
	}
	
	public class Exception_MissingRegister extends Exception {
		public Exception_MissingRegister(String st) { super(st); }
	}
	
	/**
	 * Hands out one lock object per table name, created on first request and returned again for
	 * every later request with that name.
	 */
	public static class LockTable {
		private static ListStringSet lockTable= new ListStringSet(true);
		
		public Object getObject(String tableName) {
			StringSet ss= null;
			synchronized(localLock) {
				ss= lockTable.get(tableName);
				if (ss==null) { ss= new StringSet(tableName, new Object()); lockTable.add(ss); }
			}
			return ss.object;
		}
	}
	
	private static LockTable lock = new LockTable();
	/**
	 * Guards creation of entries in the shared lock table, so two threads asking for a new table
	 * name receive the same object.
	 */
	private static Object localLock= new Object();
	
	/**
	 * Counts the records that match the row's key, then updates the single match, inserts when
	 * none matches and allowAppend is set, or throws; a null or column-less row is ignored.
	 */
	public void db_updateRow_throw(SDBRow row, boolean allowAppend, boolean fixRepeated, boolean doRealProcess) throws Exception {
						
		String error;
		int count;
		SString where;
		SDBQuery queryCount= null;
		
		if (row==null || row.getColCount()<=0) return;
		
		count= 0;
		where= new SString();
			
		queryCount= new SDBQuery(connection, null);
		
		// Conditions
		if (keyfield!=null) addFieldQuery(row, where, keyfield, false, queryCount);
			
			// The condition can be empty, it is tested
		queryCount.assign("-Dataset update (get count)- "+ title,"Select count(*) from " + tableNameRaw + " where 1=1" + where.str());
			
		// Counting and writing both happen while holding the table's lock object, so threads in
		// this process writing to the same table name take turns.
		synchronized(lock.getObject(tableNameRaw)) {
			try {
				queryCount.open(true);
				if (queryCount.next()) { count= queryCount.getInt(1); }
			
				// With doRealProcess false, only the count query runs and nothing is written.
				if (doRealProcess) {
					// Errors
					if (fixRepeated) {
						// Repair is attempted only for exactly two matches; the rows are counted again.
						if (count==2) {
							fixRepeatedRecords(where);
							queryCount.open(true);
							if (queryCount.next()) { count= queryCount.getInt(1); }
						}
					}
				
					if (count>1) throw new Exception("<sc>Error guardando datos; existen registros múltiples ("+count+")" + tableNameRaw + "\n\n...Where " + where.str() + "\n" + getRowDetail(row));
					else {
						if (count==1) {
							error = updateRow_whereCondition(row, where.str());
							if (error!=null) throw new Exception("<sc>Dataset: Error updating rows; table=" + tableNameRaw+ " " + keyfield+ "=" +row.getString(keyfield) +"\n\n"+error);
						} else {
							// With no matching record, the row is inserted when allowed; otherwise
							// Exception_MissingRegister carries the condition, the row's string
							// fields and the count SQL.
							if (allowAppend) db_appendRow(row);
							else { throw new Exception_MissingRegister("Error guardando datos; no se pudo ubicar el registroWhere 1=1"   + where.str() + "\n" + getRowDetail(row) + "\n" + queryCount.sqlText.str());  }
						}
					}
				}
			} finally {
				queryCount.closeQuery();
			}
		}
	}
	
	/**
	 * On MS SQL, deletes one record matching the condition by limiting the affected row count to
	 * 1; on other databases it does nothing, so the caller's recount still finds both and throws.
	 */
	private void fixRepeatedRecords(SString where) throws Exception {
		if (connection.isMsSql()) {
			SDBQuery queryFix= new SDBQuery(connection, null);
			queryFix.assign("Fix repeated records", "set rowcount 1 "+ "delete from " + tableNameRaw + " where 1=1" + where.str());
			queryFix.open(false); // It returns an error, doesn't matter
			queryFix.closeQuery();
		}
	}
	/**
	 * Lists only string-valued fields, each as a new line of name=value, for use in error
	 * messages.
	 */
	private String getRowDetail(SDBRow row) {
		String st;
		int c;
		SDBField field;
		String s;
		
		st= "";
		
		for(c= 0; c< row.getColCount(); c++) {
			field= row.getField(c);
			if (field.isString()) {
				s= field.getString();
				st= st + "\n" + field.name + "=" + s;
			}
		}
		
		return st;
	}
	
	/**
	 * Appends " and <field><=value>" to where, with the value converted by objectToSql; a key of
	 * binary type in the reference query adds nothing.
	 */
	private void addFieldQuery(SDBRow row, SString where, String fieldName,boolean nullAllowed, SDBQuery queryCount) throws SException {
		SDBField field;
		Object data;
		int fieldType;
		boolean addThis;
		
		field= row.getField(fieldName);
		data= null;
		addThis=true;
		
		if (queryReferenceData!=null) {
			data= queryReferenceData.getObject(fieldName);
			fieldType= queryReferenceData.queryGetEquivalentType(fieldName);
			if (fieldType==SDBFieldDefinition.TYPE_BINARY) addThis=false;
		} else {
			if (field!=null) data= field.dataObj;
		}
		
		if (addThis) {
			// A null key value throws when nullAllowed is false, so a row cannot be matched
			// without its key.
			if (data==null && !nullAllowed) throw new SException("<sc>Error in dataset; the field key is in blank " +fieldName+"@" + tableNameRaw);
			where.append(" and " + fieldName + queryCount.objectToSql("=",data));
		}
	}
	
	/**
	 * Builds an update that sets every schema field, including nulls, runs it, and returns null on
	 * success or the database error text.
	 */
	public String updateRow_whereCondition(SDBRow row, String condition) throws Exception {
		SDBQuery queryUpdate= null;
		String error= null;
		int size, c, i;
		
		queryUpdate= new SDBQuery(connection, null);
		queryUpdate.sqlText.clear();
		queryUpdate.adapt_addUpdateClause(); // "Update " adapted to the database
		queryUpdate.sqlText.append(tableNameRaw + " set ");
		
		c= 0;
		for(i= 0; i< row.getColCount(); i++) {
			
			size= rowFieldIsValid(row, i);
			
			if (size>0) {
				if (c>0) queryUpdate.sqlText.append(", ");
				queryUpdate.sqlText.append(row.getField(i).name+ "=" + queryUpdate.objectToSql(null, row.getField(i).dataObj, size));
				c++;
			}
		}
		
		if (error==null) {
			// condition follows "where 1=1 ", so it must be empty or begin with a conjunction,
			// like the " and key=..." text built by addFieldQuery.
			queryUpdate.sqlText.append(" where 1=1 " + condition);
			error= queryUpdate.open(false);
			if (error!=null) error= "<sc>" + error;
			queryUpdate.closeQuery();
		}
		
		return error;
	}
	
}
