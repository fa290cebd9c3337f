package com.fenritia.slibrary;

public class SDBTableDefinitionCollection
// Holds and handles all the SDBTableDefinition
{	private ListStringSet list;
	private SDBConnection connection;
	private static final String SEPARATE_ID_TABLENAME = "@";
	private static final String DEFAULT_GROUP_ID = "#";

    private void refreshAll()
    {   list = null;
    }

	public SDBTableDefinitionCollection(SDBConnection connection)
	{	this.connection=connection;
	}
	
	public SDBTableDefinition getTableDefinition(String tableNameRaw) throws Exception
	// use getColumnName to get the name of a field
	// Logic: if the table definition is not cached yet (cache cleared by refreshAll) then we create it
	{	return getTableDefinition(DEFAULT_GROUP_ID,tableNameRaw);
	}
	
	private SDBTableDefinition getTableDefinition(String groupId,String tableNameRaw) throws Exception
	{	SDBTableDefinition tableDefinition = null;
		String nameSearch = groupId+SEPARATE_ID_TABLENAME+tableNameRaw;
		// Built lazily, so refreshAll only needs to null the list.
		if (list==null) list=new ListStringSet(true);
		StringSet set = list.get(nameSearch);
		if (set!=null)
		{	return (SDBTableDefinition) set.object;
		}
		// If loading throws, nothing is cached and the next call tries again.
		tableDefinition = new SDBTableDefinition(connection,tableNameRaw);
		list.add(nameSearch,tableDefinition);
		return tableDefinition;
	}

}
