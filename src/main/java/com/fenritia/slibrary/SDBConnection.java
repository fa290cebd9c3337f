/*
 * Manages one JDBC connection to MySQL, Oracle or SQL Server, as described by SDBConnectionParams.
 * open picks a driver class by typeNumber, builds the URL from the server text, connects, and then
 * reads per-database settings once. verifyOpen and renewConnection reopen through open. These
 * methods return failures as message strings instead of throwing, with null meaning success.
 */
package com.fenritia.slibrary;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Holds one JDBC connection. Type numbers are the SDBType indexes that isMsSql, isMySql and
 * isOracle test. A null region is replaced by a new SRegion.
 */
public class SDBConnection {
	
	/**
	 * Filled once by readDBParameters after the first successful open; only Oracle sets its
	 * fields.
	 */
	public class DatabaseParameters {
		String characterSet;
		boolean oracle_takes_2bytes_some_characters;
	}
	
	public Connection connection;
	public SDBConnectionParams params;
	public DatabaseParameters databaseParameters;
	public SRegion region;
	private SDBTableDefinitionCollection tableDefinitionCollection;
	
	public SDBConnection(SDBConnectionParams params, SRegion region) {
		
		if (region == null)
			region = new SRegion();
		
		this.region = region;
		this.params = params;
	}

	/**
	 * Created on the first call and reused afterwards; it is given this connection.
	 */
	public SDBTableDefinitionCollection getTableDefinitionCollection() {
		if (tableDefinitionCollection == null)
			tableDefinitionCollection = new SDBTableDefinitionCollection(this);
			
		return tableDefinitionCollection;
	}

	public int getType() {
		return params.typeNumber;
	}
	
	private String reportError(Throwable e) {
		return e.getMessage();
	}
	
	/**
	 * Closes any current connection and opens a new one. If close throws, open is not attempted
	 * and the close error is returned.
	 */
	public String renewConnection() {
		String error = null;
		
		try {
			if (connection != null)
				connection.close();
			
			error = open();
			
		} catch (Exception e) {
			error = reportError(e);
		}
		
		return error;
	}
	
	public void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {}
	}
	
	/**
	 * A missing connection, a closed one, or any exception from isClosed counts as inactive.
	 */
	public boolean isActive() {
		if (connection == null)
			return false;
		
		try {
			if (!connection.isClosed())  
				return true;
			else 
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * With forceReopen the connection is always renewed. Otherwise open runs only when there is no
	 * connection or it is closed, and null is returned when nothing needed doing.
	 */
	public String verifyOpen(boolean forceReopen) {
		String error = null;
		
		if (forceReopen) {
			error = renewConnection();
		} else {
			if (connection == null)
				error = open();
			else {
				try {
					if (!isActive())
						error = open();
				} catch (Exception e) {
					error = reportError(e);
				}
			}
		}
		return error;
	}
	
	public String open() {
		final String OLD_MSSQL_DRIVER_ID = "jtds";
		String error = null;
		
		String url = null;
		String driver_indicator = "*";
		
		try {
			boolean openOk = true;
			
			connection = null;
			
			SString server_instance = new SString(params.server);
			
			String SEPARATOR_DRIVER = "|";
			// Text after "|" is a driver indicator. Only "jtds" changes anything: it selects the
			// jTDS SQL Server driver and URL.
			if (server_instance.indexOf(SEPARATOR_DRIVER) >= 0) {
				String svr = server_instance.nextStr(SEPARATOR_DRIVER);
				driver_indicator = server_instance.str();
				server_instance.assign(svr);
			} 
			
			String driverName = null;
			try {
				// Any type number other than MySQL or Oracle is treated as SQL Server.
				switch (params.typeNumber) {
					case SDBType.MYSQL_I:
						driverName = "com.mysql.jdbc.Driver";
						break;
					case SDBType.ORACLE_I:
						driverName = "oracle.jdbc.driver.OracleDriver";
						break;
					default:
						// MSSQL: "jtds" selects the original driver
						if (SString.equal(driver_indicator, OLD_MSSQL_DRIVER_ID))
							driverName = "net.sourceforge.jtds.jdbc.Driver";
						else 
							driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
						break;
				}
				if (driverName != null)
					Class.forName(driverName);
			} catch (Throwable e) {
				openOk = false;
				error = "Could not open driver (no se pudo cargar el manejador): " + driverName + "\n\n" + reportError(e);
			}
			
			if (openOk) {
				// The remaining server text is consumed as the name, then the port before '\\',
				// leaving the instance name, as in "db1:1433\inst".
				String server_name = server_instance.nextStr(":");
				String server_port = server_instance.nextStr("\\");
				
				switch (params.typeNumber) {
					case SDBType.MYSQL_I:
						if (SString.isClear(params.databaseName))
							params.databaseName = "test";
						// MySQL uses params.server as written. It defaults the database name to
						// "test" and stores that default back into params.
						url = "jdbc:mysql://" + params.server + "/" + params.databaseName;
						connection = DriverManager.getConnection(url, params.login, params.password);
						break;
					case SDBType.ORACLE_I:
						if (SString.isClear(server_port))
							server_port = "1521";
						
						String server = server_name + ":" + server_port;
						if (server_instance.length() > 0) 
							server += ":" + server_instance.str();
						url = "jdbc:oracle:thin:@" + server;
						connection = DriverManager.getConnection(url, params.login, params.password);
						break;
					default:
						// The port defaults to 1433 and the instance text is prefixed with
						// ";instance=". Only the Microsoft driver also gets ";encrypt=true".
						if (SString.isClear(server_port))
							server_port = "1433";
						if (server_instance.length() > 0) 
							server_instance.insert(";instance=", 0);

						String dbDatabase = "";
						if (SString.hasChar(params.databaseName))
							dbDatabase = ";DatabaseName=" + params.databaseName;
						
						String additionalParams = "";
						if (SString.equal(driver_indicator, OLD_MSSQL_DRIVER_ID)) {
							url = "jdbc:jtds:sqlserver://";
						} else {
							url = "jdbc:sqlserver://";
							additionalParams = ";encrypt=true";
						};
						
						url = url + server_name + ":" + server_port + dbDatabase + server_instance + ";SelectMethod=Direct" + additionalParams;
						connection = DriverManager.getConnection(url, params.login, params.password);
						break;
				}
				
				// Runs only after a connection is made, because it may query the database.
				readDBParameters();
			}
			
		} catch (Throwable e) {
			String st;
			// The password is masked in the message; a blank one shows as empty.
			if (SString.isClear(params.password))
				st = "";
			else
				st = "********";
			error = "\nCould not open database (no se pudo abrir base de datos):\n\nType: " + params.typeName + "\nServer Title: " + params.server_title + "\nServer: " + params.server + "\nDatabase: " + params.databaseName + "\nLogin: " + params.login + "\nDriver Indicator: " + driver_indicator + "\nPassword: " + st + "\n\n\nUrl: " + url + "\n\n" + reportError(e);
		}
		return error;
	}
	
	public boolean isOracle() {
		return getType() == SDBType.ORACLE_I;
	}
	
	public boolean isMsSql() {
		return getType() == SDBType.MSSQL_I;
	}
	
	public boolean isMySql() {
		return getType() == SDBType.MYSQL_I;
	}
	
	/**
	 * Runs its query only the first time, because databaseParameters stays set afterwards,
	 * including across renewConnection.
	 */
	private void readDBParameters() {
		if (databaseParameters == null) {
			databaseParameters = new DatabaseParameters();
			switch (getType()) {
				case SDBType.ORACLE_I:
					readDBParameters_oracle();
					break;
			}	
		}
	}
	
	/**
	 * Reads NLS_CHARACTERSET and flags AL32UTF8 databases. If no row comes back, both fields keep
	 * their default values.
	 */
	private void readDBParameters_oracle() { 
		SDBQuery query = new SDBQuery(this, null);
		query.assign("Get character set", "Select value from nls_database_parameters where parameter='NLS_CHARACTERSET'"); 
		query.open(true);
		if (query.next()) {
			databaseParameters.characterSet = query.getString(1); 
			if (SString.equal(databaseParameters.characterSet, "AL32UTF8"))
				databaseParameters.oracle_takes_2bytes_some_characters = true;
		}
		query.closeQuery();
	}
	
	/**
	 * Closes the connection when the object is garbage-collected, ignoring any error.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (Exception e) {
		} finally {
			super.finalize();
		}
	}
}
