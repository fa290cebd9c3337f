package com.fenritia.slibrary;

import org.w3c.dom.Node;

/**
 * Row of named fields; fieldList keeps insertion order, so column numbers follow the order fields
 * were added.
 */
public class SDBRow 
{	public Object objectGeneral = null;
	public SDBDataset dataset = null;
	ListStringSet fieldList; // keeps columns orders and all
	
	public SDBRow(SDBDataset dataset)
	{	this.dataset=dataset;
		clearContent();		
	}
	
 public SDBField getField(String fieldName)
 	// if not found, returns null
 {	if (dataset!=null) dataset.lastReferecedRow = this;
 	SDBField result = null;
 	StringSet set = fieldList.get(fieldName); // null if not found
 	if (set==null) 
 		result = null;
 	else
 		result = (SDBField) set.object;
 	return result;
 }

 public SDBField getField(int colNumber)
 	// if not found, returns null
 {	if (dataset!=null) dataset.lastReferecedRow = this;
	// Only the upper bound is checked; numbers past the last column give null.
	if (colNumber >= fieldList.size()) return null;
	SDBField field = (SDBField) fieldList.get(colNumber).object; // start at 0
 	return field;
 }

 public String getFieldName(int colNumber)
 {
		if (colNumber >= fieldList.size()) return null;
		SDBField field = (SDBField) fieldList.get(colNumber).object;
		return field.name;
 }

 public int getColCount()
 {	
	 return fieldList.size();
 }
 
 /**
  * Fields are always created under the lowercased name, so set("Name",…) and set("name",…) share
  * one field.
  */
 private SDBField getCreateField(boolean createIfAbsent,String fieldname)
 	// performs getField and, if absent and createIfAbsent is set, adds a field with the given (lowercased) name
 {	SDBField result;
 	fieldname=fieldname.toLowerCase();
 	result = getField(fieldname);
 	if (createIfAbsent && (result==null))
 	{	result=new SDBField(this,fieldname);
 		addField(result);
 	}
 	return result;
 }

 public void addField(SDBField field)
 {	fieldList.add(field.name,field);
 }
 
 public boolean isNull(String fieldName)
 {	SDBField field;
 	// True only when the field is absent; a present field holding a null value counts as not null.
 	field=getField(fieldName);
 	if (field==null) return true;
	else return false;
 }
 
 public boolean isEqualToQuery(SDBQuery query,String ommitFields)
 // compares all the fields with the given query. If all are the same, return true;
 {	int c;
 	// Wrapping in ';' lets indexOf match whole names only, e.g. "id;date" becomes ";id;date;",
 	// which matches "id" but not "i". Names here are compared as given, without lowercasing.
 	if (ommitFields!=null) ommitFields=";"+ommitFields+";";
 	for(c=0;c<getColCount();c++)
 	{	SDBField field=getField(c);
 		boolean dothis=true;
 		// see if the field is in the list of ommitFields
 		if (ommitFields!=null)
 			if (ommitFields.indexOf(";"+field.name+";")>=0) dothis=false;
 		if (dothis)
 			if (field.isEqualToQuery(query)==0) return false;
 	}
 	return true;
 }

 public void populateFromQuery(SDBQuery query,String ommitFields,boolean ommitBinaries) throws Exception
 // the given fieldnames that will be ommited are divided with a ',' or ';'
 // if ommitBinaries is true, will only store the short stuff and ommit blobs
 {	int c;
 	// The list is lowercased and ';' turned into ',', e.g. "Id;Photo" becomes ",id,photo,", so
 	// each column is matched case-insensitively as a whole name.
 	if (ommitFields!=null) ommitFields=","+ommitFields.toLowerCase()+",";
 	if (ommitFields!=null) ommitFields=ommitFields.replace(';', ',');
	SDate date;
 	// Query columns start at 1, unlike row columns, which start at 0.
 	for(c=1;c<=query.getColumnCount();c++)
 	{	String fieldName = query.getColumnName(c);
 		boolean proceed=true;
 		if (ommitFields!=null)
 		{	String st = "," + fieldName.toLowerCase() + ",";
			if (ommitFields.indexOf(st)>=0) proceed = false;
 		}
 		if (proceed)
 		{	switch(query.queryGetEquivalentType(c))
 			{	case SDBFieldDefinition.TYPE_STRING: set(fieldName,query.getString(c));break;
				case SDBFieldDefinition.TYPE_INTEGER: set(fieldName,query.getInt(c));break;
				case SDBFieldDefinition.TYPE_DATE: date = query.getDateTime(c); set(fieldName,date);break;
				case SDBFieldDefinition.TYPE_BOOLEAN: set(fieldName,query.getBoolean(c));break;
				// With ommitBinaries set, binary columns are skipped and leave no field in the
				// row.
				case SDBFieldDefinition.TYPE_BINARY:	if (ommitBinaries==false)	set(fieldName,query.getBytes(c));break;
				case SDBFieldDefinition.TYPE_FLOAT:	set(fieldName,query.getDouble(c));break;
			}
 		}
 	}
 }
 
 public void populateFromRow(SDBRow sourceRow,String ommitFields)
 // Goes through all the fields in sourceRow and copies them into
 // the current field. The given fieldnames that will be ommited 
 // are divided with a ',' or ';'
 {	int c;
 	if (ommitFields != null) ommitFields=","+ommitFields.toLowerCase()+",";
 	if (ommitFields != null) ommitFields=ommitFields.replace(';', ',');
 	// The pass at c equal to the column count gets a null name and is skipped by the next check.
 	for(c=0;c<=sourceRow.getColCount();c++)
 	{	String fieldName = sourceRow.getFieldName(c);
 		if (!SString.hasChar(fieldName)) continue;
 		boolean proceed = true;
 		if (ommitFields!=null)
 		{	String st = "," + fieldName.toLowerCase() + ",";
			if (ommitFields.indexOf(st)>=0) proceed = false;
 		}
 		if (proceed)
 		{	setObject(fieldName, sourceRow.getObject(c));
 		}
 	}
 }

 public int setFromDom(Node nodeTable,boolean convertBase64Binaries) throws Exception
 // returns the number of fields set
 {   int count=0;
     // Each child that SDom.isData reports false becomes a field named by its tag; the return
     // counts these.
     if (nodeTable!=null) // the node of one row
     {	for(Node node = nodeTable.getFirstChild();node!=null;node=node.getNextSibling())
         {	if (SDom.isData(node)==false)
             {	String fieldname = node.getNodeName();
                 String data = SDom.getNodeContent(node);
				 byte[] datab = null;
				 if (convertBase64Binaries)	// if this is a binary, and we are to convert,then insert the value as it is converted
				 {	// See if the field is a binary
					 // Needs a non-null dataset whenever convertBase64Binaries is set.
					 SDBTableDefinition tableDef = dataset.getTableDefinition();
					 if (tableDef!=null)
					 {	int dtype = tableDef.getType(fieldname);
					 	// Only binary columns in the table definition, the same type read as
					 	// bytes in populateFromQuery, are Base64-decoded; others keep the text.
					 	if ((dtype==SDBFieldDefinition.TYPE_BINARY) && (data!=null))
					 		datab = SBase64Coder.decode(data);
					 }
				 }
				 if (datab==null)
				 	set(fieldname,data);
				 else
					set(fieldname,datab);
             	count++;
             }
         }
     }
     return count;
 }

 
 public String getString(SDBField field)
 {	if (field==null) return null;
	return field.getString();
 }

 public String getString(String fieldname)
 {	return getString(getField(fieldname));
 }

 public String getString(int colNumber)
 {	return getString(getField(colNumber));
 }

 public SDate getDateTime(SDBField field)
 {	if (field==null) return null;
	return field.getDate();
 }	
	
 public SDate getDateTime(String fieldname)
 {	return getDateTime(getField(fieldname));
 }
 
 public SDate getDateTime(int colNumber)
 {	return getDateTime(getField(colNumber));
 }

 public int getInt(SDBField field)
 {	if (field==null) return 0;
	return field.getInt();
 }
 
 public int getInt(String fieldname)
 {	return getInt(getField(fieldname));
 }
 
 public int getInt(int colNumber)
 {	return getInt(getField(colNumber));
 }
 
 private boolean getBoolean(SDBField field)
 {	if (field==null) return false;
	return field.getBoolean();
 }
 
 public boolean getBoolean(String fieldname)
 {	return getBoolean(getField(fieldname));
 }

 public boolean getBoolean(int colNumber)
 {	return getBoolean(getField(colNumber));
 }

 private byte[] getBytes(SDBField field)
 {	if (field==null) return null;
	return field.getBytes();
 }

 public byte[] getBytes(String fieldname)
 {	return getBytes(getField(fieldname));
 }
 
 public byte[] getBytes(int colNumber)
 {	return getBytes(getField(colNumber));
 }


 public double getDouble(SDBField field)
 {	if (field==null) return 0;
	return field.getDouble();
 }
 
 public double getDouble(String fieldname)
 {	return getDouble(getField(fieldname));
 }
 
 public double getDouble(int colNumber)
 {	return getDouble(getField(colNumber));
 }

 public Object getObject(SDBField field)
 {	if (field==null) return null;
	return field.dataObj;
 }

 public Object getObject(String field)
 {	return getObject(getField(field));
 }

 public Object getObject(int colNumber)
 {	return getObject(getField(colNumber));
 }

 public void set(String fieldname,SDate data)
 {	set(true, fieldname,data);
 }

 public void set(boolean createIfAbsent,String fieldname,SDate data)
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }
	
 public void set(String fieldname,Double data) throws Exception
 {	set(true, fieldname,data.doubleValue());
 }
 
 public void set(boolean createIfAbsent,String fieldname,double data) throws Exception
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }

 public void set(String fieldname,boolean data)
 {	set(true, fieldname,data);
 }

 public void set(boolean createIfAbsent,String fieldname,boolean data)
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }

 public void set(String fieldname,int data)
 {	set(true, fieldname,data);
 }

 public void set(boolean createIfAbsent,String fieldname,int data)
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }
 
 public void set(String fieldname,String data) throws Exception
 {	set(true, fieldname,data);
 }

 public void set(boolean createIfAbsent,String fieldname,byte[] data)
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }

 public void set(String fieldname,byte[] data)
 {	set(true, fieldname,data);
 }

 public void setObject(String fieldname,Object data)
 {	setObject(true, fieldname,data);
 }

 public void setObject(boolean createIfAbsent,String fieldname,Object data)
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.setObject(data);
 }

 
 public void set(boolean createIfAbsent,String fieldname,String data) throws Exception
 {	SDBField field;
	field = getCreateField(createIfAbsent,fieldname);
	if (field!=null) field.set(data);
 }
 
 public void setClear(String fieldname)
 {	SDBField field;
	// Passing false means a missing field is never created just to be cleared.
	field = getCreateField(false,fieldname);
	if (field!=null) field.setClear();
 }
 
 public void removeField(String fieldname)
 {	int i;
	i = fieldList.getRealIndex(fieldname);
	// A negative index means the name was not found, and nothing is removed.
	if (i>=0) fieldList.remove(i);
 }

 public void clearContent()
 {	
	// Replaces the list instead of emptying it, so fields already handed out keep their values.
	fieldList = new ListStringSet(false);	
 }

 public void copyContent(SDBRow fromRow) throws Exception
 // Creates the field if it does not exist
 {	SDBField fromField,tofield;
 	// Clearing first drops fields that fromRow lacks; the result has fromRow's columns in
 	// fromRow's order.
 	clearContent();
 	for(int c=0;c<fromRow.getColCount();c++)
 	{	fromField = fromRow.getField(c);
 		tofield = getCreateField(true,fromField.name);
 		tofield.copyContent(fromField);
 	}
 }
 
 public String getQString(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getString(fieldname);
	// Falls back to the dataset's queryReferenceData only when this row lacks the field; needs a
	// non-null dataset in that case.
	if (dataset.queryReferenceData==null) return null;
 	return dataset.queryReferenceData.getString(fieldname);
 }

 public int getQInt(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getInt(fieldname);
	if (dataset.queryReferenceData==null) return 0;
 	return dataset.queryReferenceData.getInt(fieldname);
 }

 public SDate getQDate(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getDateTime(fieldname);
	if (dataset.queryReferenceData==null) return null;
 	return dataset.queryReferenceData.getDateTime(fieldname);
 }

 public Double getQDouble(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getDouble(fieldname);
	// A missing field with no reference data gives 0.0 boxed.
	if (dataset.queryReferenceData==null) return 0.0;
 	return dataset.queryReferenceData.getDouble(fieldname);
 }

 public boolean getQBoolean(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getBoolean(fieldname);
	if (dataset.queryReferenceData==null) return false;
 	return dataset.queryReferenceData.getBoolean(fieldname);
 }

 public byte[] getQBytes(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getBytes(fieldname);
	if (dataset.queryReferenceData==null) return null;
 	return dataset.queryReferenceData.getBytes(fieldname);
 }

 public Object getQObject(String fieldname)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	SDBField field = getField(fieldname);
	if (field != null) return getObject(fieldname);
	if (dataset.queryReferenceData==null) return null;
 	return dataset.queryReferenceData.getObject(fieldname);
 }

 public boolean isQNull(String fieldName)
 // In cases like 'row1.origTicketnum or row1 has a field origticketnum' this function looks in current row AND then in queryReferenceData if there is a resolve field
 {	boolean result;
 	result = (getField(fieldName)==null);
 	// Null only if absent here and, when reference data exists, also null there.
 	if (result && (dataset.queryReferenceData!=null))
 		result = dataset.queryReferenceData.getIsNull(fieldName);
 	return result;
 }
}
