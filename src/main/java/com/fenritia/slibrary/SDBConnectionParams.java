/*
 * Holds connection settings read by SDBConnection. initializeParams fills in defaults: a blank
 * typeName becomes SQL Server and a blank server_title copies server. It then derives typeNumber,
 * which open switches on, from typeName.
 */
package com.fenritia.slibrary;

public class SDBConnectionParams {
	
	public String typeName;
	public int typeNumber;
	public String server_title;
	public String server;
	public String login;
	public String password;
	public String databaseName;
	public String alias;
	public String databaseId;
    
	public void initializeParams() {
		if (server != null)
			server.toLowerCase();
		
		if (databaseName != null)
			databaseName.toLowerCase();
		
		if (SString.isClear(typeName))
			typeName = SDBType.MSSQL.name;
		
		if (SString.isClear(server_title))
			server_title = server;
		
		typeNumber = SDBType.getIndex(typeName);
	}
	
}
