/*
 * Wraps one JDBC statement and result set on an SDBConnection, and builds the SQL text it runs.
 * The caller fills sqlText with assign, append and the adapt_, fn_ and where_ helpers, which emit
 * dialect-specific fragments keyed by sdbConnection.params.typeNumber. objectToSql turns values
 * into quoted literals, or into bound "?" parameters through addParameter. open then checks or
 * renews the connection and creates a statement for the chosen operation mode. It runs the query
 * or update, arming an abort timer if one is set, and retries once after reconnecting when the
 * connection has dropped. After a successful read, the cursor methods and typed getters read rs,
 * returning defaults instead of throwing.
 */
package com.fenritia.slibrary;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance holds one statement, one result set and one parameter list at a time; each open
 * closes the previous result set and statement before running sqlText again.
 */
public class SDBQuery {

	/**
	 * The SQL that open executes through str(). On MySQL, adaptPrepareText rewrites it in place
	 * right before execution, so its text can differ after open.
	 */
	public SString sqlText =new SString();

	/**
	 * Created lazily by prepareToOpen_connectionDependent to match operation. Every open first
	 * runs closeQuery(true), which closes it and sets it to null, so each open normally gets a new
	 * statement.
	 */
	public Statement statement =null;
	/**
	 * Result of the last executeQuery; left null after closeQuery and after an open with
	 * retrieveData false.
	 */
	public ResultSet rs;
	/**
	 * Metadata cached by md(); closeQuery resets it so the next result set's metadata is fetched
	 * again.
	 */
	public ResultSetMetaData rsmd =null;
	/**
	 * -1 means unknown. executeUpdate stores the affected row count here, and getCount computes it
	 * for OPERATION_READANY results. Any value of 0 or more is reused by getCount as is; each open
	 * starts again at -1.
	 */
	public int count =-1;
	/**
	 * One of the OPERATION_ constants, default 0 (read forward). It shapes only the plain
	 * Statement; queries with bound parameters are prepared with prepareStatement(sql), which uses
	 * the driver's default result-set type.
	 */
	private int operation;
	/**
	 * True when the last open that reached tryOpen returned no error; every cursor method and the
	 * column lookups check it before touching rs.
	 */
	public boolean openOk;
	/**
	 * Bound values in placeholder order, filled by addParameter. When non-null, tryOpen runs a
	 * PreparedStatement instead of statement, and abort cancels that one.
	 */
	public ListStringSet preparedParameters;
	/**
	 * Recreated from sqlText on each tryOpen that has parameters; the old one is closed first, and
	 * closeQuery(false) closes it too.
	 */
	public PreparedStatement preparedStatement;

	public SDBConnection sdbConnection;
	/**
	 * Set by addTitle and added to the development-error messages of reportNoColumn so a failing
	 * query can be identified.
	 */
	private String title;
	/**
	 * Null unless an Oracle result has LONGVARBINARY columns. Each entry's name is a column number
	 * as text and its object is the bytes read at the current row.
	 */
	private ListStringSet dataFieldsPreRead;
	/**
	 * A new Timer per tryOpen when a timeout is set; cancelled after execution or by abort.
	 */
	private Timer abortTimer;
	/**
	 * Zero or less disables the abort timer.
	 */
	public int timeOutMiliSeconds;
	/**
	 * Set by AbortQuery on the timer thread and reset to false at the start of each tryOpen, so
	 * after a failed open it tells a timeout apart from other errors.
	 */
	public boolean timedOut;
	/**
	 * Supplies the short-date and date-time formats that getString uses for date columns.
	 */
	public SRegion region;
	/**
	 * Passed to SDate formatting when objectToSql writes date literals.
	 */
	public boolean date_gmt;
	/**
	 * Shared by all instances and incremented once per construction.
	 */
	public static int query_id_count=0;
	/**
	 * The counter value at construction, so the third query created gets 3; addTitle writes it
	 * into the title line.
	 */
	public int query_id;

	/**
	 * Values for operation; prepareToOpen_connectionDependent maps each to a JDBC result-set type
	 * and concurrency.
	 */
	public static final int OPERATION_READFORWARD =0;
	public static final int OPERATION_READANY =1;
	public static final int OPERATION_READWRITE =2;
	/**
	 * TITLE1 and TITLE2 wrap the title as an SQL line comment at the start of the text, e.g. id 7
	 * and title "Load" give "-- @@{7}Load" plus a newline.
	 */
	private static final String TITLE1 ="-- @@";
	private static final String TITLE2 ="\n";
	/**
	 * Comment marker used by addIslandComment.
	 */
	public static final String COMMENT ="-- ";
	/**
	 * getString(int,int,boolean) puts this before an exception message, so a read error shows up
	 * as the field's text instead of an exception.
	 */
	public static final String ERROR_FIELD_PREFIX="??? ";

	
	//-----------------------------------------------------------------------------
	public SDBQuery(SDBConnection sdbConnection,SRegion prm_region) {
		// The connection's region is read only when no region is passed, so prm_region non-null
		// lets sdbConnection be anything until open.
		SRegion region=prm_region;
		if (region==null) region=sdbConnection.region;
		
		// Incremented before the copy, so ids start at 1.
		query_id_count++;
		query_id=query_id_count;

		this.sdbConnection=sdbConnection;
		this.region=region;
	}
	//-----------------------------------------------------------------------------
	@Override
	public void finalize() throws Throwable {
		// Uses prohibitCallOfNeighbors true, so only the result set and statement are closed here;
		// the parameter list and prepared statement are left as they are.
		super.finalize();
		closeQuery(true);
	}
	//-----------------------------------------------------------------------------
	public void setConnection(SDBConnection sdbConnection) {
		// The current statement is not closed here; the next open closes it through
		// closeQuery(true) and creates a new one from this connection.
		this.sdbConnection=sdbConnection;
	}
	//-----------------------------------------------------------------------------
	private String reportError(Exception e) {
		// Errors move through this class as message strings, and every caller treats null as
		// success.
		return e.getMessage();
	}
	//-----------------------------------------------------------------------------
	public void addTitle(String newTitle) {
		// Inserts at position 0, so a second call stacks another title line above the first while
		// the title field keeps only the latest. Example: id 4 and "Load" put "-- @@{4}Load" and a
		// newline before the existing text.
		sqlText.insert(TITLE1+ "{"+query_id+"}"+newTitle+TITLE2, 0);
		title=newTitle;
	}
	//-----------------------------------------------------------------------------
	public String getTitle() {
		return this.title;
	}
	//-----------------------------------------------------------------------------
	public void clearSqlText() {
		// Only the text is cleared; the title field and any bound parameters stay, so parameters
		// must be cleared with closeQuery() when reusing the instance.
		sqlText.clear();
	}
	//-----------------------------------------------------------------------------
	public void assign(String newTitle,String sqlTextAssignStr) {
		// The text is replaced first and the title is prepended afterwards, so the title line ends
		// up before the new SQL.
		sqlText.assign(sqlTextAssignStr);
		addTitle(newTitle);
	}
	//-----------------------------------------------------------------------------
	public void append(String st) {
		sqlText.append(st);
	}
	//-----------------------------------------------------------------------------
	public void appendLine(String st) {
		sqlText.append(st+"\n");
	}
	//-----------------------------------------------------------------------------
	public boolean isOracle() {
		// The dialect checks delegate to the connection; adaptPrepareText and
		// dataFieldsPreRead_prepare depend on them.
		return (sdbConnection.isOracle());
	}
	//-----------------------------------------------------------------------------
	public boolean isMsSql() {
		return (sdbConnection.isMsSql());
	}
	//-----------------------------------------------------------------------------
	public boolean isMySql() {
		return (sdbConnection.isMySql());
	}
	//-----------------------------------------------------------------------------
	private String prepareToOpen_connectionDependent() {
		// Returns the exception message on failure or null on success. An operation value outside
		// the three constants leaves statement null.
		String error=null;
		try {
			// An existing statement is kept, which reEstablishConnection relies on only after open
			// has set statement to null.
			if (statement==null) {
				switch (operation) {
					case OPERATION_READFORWARD:
						statement =sdbConnection.connection.createStatement();
						break;
					case OPERATION_READANY:
						// Scroll-insensitive, read-only: needed by getCount's last/beforeFirst and
						// by first, absolute and relative.
						statement =sdbConnection.connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						break;
					case OPERATION_READWRITE:
						// Scroll-sensitive and updatable for the read-write mode.
						statement =sdbConnection.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
						break;
				}
			}
		} catch (Exception e) {
			error=reportError(e);
		}
		return error;
	}
	//-----------------------------------------------------------------------------
	private String prepareToOpen() {
		// The check passes false to verifyOpen; on any error the connection is renewed once, and
		// the statement is created only if the connection then reports no error.
		String error =null;
		try {
			error =sdbConnection.verifyOpen(false);
			if (error!=null) error =sdbConnection.renewConnection();
			if (error==null) error =prepareToOpen_connectionDependent();
		} catch (Exception e) {
			error =reportError(e);
		}

		return error;
	}
	//-----------------------------------------------------------------------------
	private String tryOpen(boolean retrieveData) {
		// Runs sqlText once. A query result goes to rs, an update's row count goes to count, and
		// any failure comes back as a message.
		String error =null;
		try {
			// The timer is armed before execution, so a long executeQuery or executeUpdate is
			// cancelled by AbortQuery after timeOutMiliSeconds.
			if (this.timeOutMiliSeconds>0) {
				dataFieldsPreRead=null;
				abortTimer=new Timer();
				abortTimer.schedule(new AbortQuery(),this.timeOutMiliSeconds);
			}
			this.timedOut=false;
			// count goes back to unknown so getCount computes it again for the new result.
			this.count=-1;

			// Parameter path: prepare the text and bind every value, then execute only if binding
			// raised no error.
			if (this.preparedParameters!=null) {
				// The previous prepared statement is closed before a new one replaces it; a
				// failure to close is ignored.
				if (preparedStatement!=null) {try {preparedStatement.close();} catch (Exception e) {}}
				// Prepared from the current text, so the "?" marks in it must match the
				// addParameter calls in number and order.
				preparedStatement = sdbConnection.connection.prepareStatement(sqlText.str());
				error=tryOpen_setPreparedFields();
				if (error==null) {
					if (retrieveData) {
						rs= preparedStatement.executeQuery();
					} else {
						// The affected row count is kept so getCount can return it without a
						// result set.
						count= preparedStatement.executeUpdate();
					}
				}
			} else {
				if (retrieveData) {
					// Plain path: prepareToOpen has created statement before open calls this.
					rs= statement.executeQuery(sqlText.str());
				} else {
					this.count=statement.executeUpdate(sqlText.str());
				}
			}
		} catch (Exception e) {
			error =reportError(e);
		}

		// Cancelled after execution, on success and failure alike, so the abort can fire only
		// while the statement is running.
		if (this.timeOutMiliSeconds>0)
			if (abortTimer!=null) abortTimer.cancel();

		return error;
	}
	//-----------------------------------------------------------------------------
	class AbortQuery extends TimerTask {
		@Override
		public void run() {
			try {
				timedOut=true;
				abort();
			} catch (Exception e) {}
	    }
	}
	//-----------------------------------------------------------------------------
	private String tryOpen_setPreparedFields() {
		// JDBC placeholders are numbered from 1, so list entry i binds placeholder i+1. A failed
		// entry doesn't stop the loop; only the last error message is returned.
		String error =null;

		for (int i = 0; i < preparedParameters.size(); i++) {
			try {
				byte[] byteValue=null;
				Object obj=preparedParameters.get(i).object;
				if (obj==null) {
					// A null value is bound as an SQL NULL of type NVARCHAR.
					preparedStatement.setNull(i+1, Types.NVARCHAR);
				} else if (obj instanceof byte[]) {
					byteValue = (byte[]) obj;
					// Byte arrays are bound with setBytes; every other value goes to setObject,
					// which leaves the type mapping to the driver.
					preparedStatement.setBytes(i+1, byteValue);
				} else {
					preparedStatement.setObject(i+1, obj);
				}
			} catch (Exception e) {
				error =reportError(e);
			}
		}

		return error;
	}
	//-----------------------------------------------------------------------------
	public void abort() {
		try {
			// The timer is cancelled before the statement, so a manual abort keeps a pending timer
			// from firing later. A query with bound parameters runs on preparedStatement. A null
			// statement just ends up in the ignored exception.
			if (abortTimer!=null) abortTimer.cancel();
			if (preparedParameters!=null) preparedStatement.cancel(); else statement.cancel();
		} catch (Exception e) {}
	}
	//-----------------------------------------------------------------------------
	// Adds a bound parameter (cut to size when size>0) and returns the "?" placeholder
	// to put in the SQL text.
	//-----------------------------------------------------------------------------
	public String addParameter(Object object,int size) {
		Object value=object;
		// A size of 0 or less keeps the value as given.
		if (size>0) {
			if (object!=null) {
				if (object instanceof String) {
					String st=(String)object;
					// Strings are cut to their first size characters, e.g. "abcdef" with size 4
					// becomes "abcd".
					if (st.length()>size)
						st=st.substring(0,size);
					value=st;
				} else if (object instanceof byte[]) {
					// Byte arrays longer than size are copied into a new array holding the first
					// size bytes; other types are stored unchanged.
					byte[] byteArr=(byte[])object;
					if (byteArr.length>size) if (size>0) {
						byte[]newByteArr=new byte[size];
						for (int x=0;x<size;x++) newByteArr[x]=byteArr[x];
						value=newByteArr;
					}
				}
			}
		}
		// Created on the first call; once the list exists, open switches to the prepared-statement
		// path.
		if (preparedParameters==null) preparedParameters=new ListStringSet(false);
		// Entries have no name and keep call order, so the returned "?" must be placed in the text
		// in the same order as the calls.
		preparedParameters.add(null, value);
		return "?";
	}
	//-----------------------------------------------------------------------------
	public void setOperation_ReadForward() {
		// Must be called before open, because the mode is read only when the statement is created.
		operation=OPERATION_READFORWARD;
	}
	//-----------------------------------------------------------------------------
	public void setOperation_ReadAny() {
		operation=OPERATION_READANY;
	}
	//-----------------------------------------------------------------------------
	public void setOperation_ReadWrite() {
		operation=OPERATION_READWRITE;
	}
	//-----------------------------------------------------------------------------
	public String closeQuery() {
		// The public close also drops bound parameters and closes the prepared statement, so the
		// next query starts with no bound values.
		return closeQuery(false);
	}
	//-----------------------------------------------------------------------------
	public String closeQuery(boolean prohibitCallOfNeighbors) {
		String result=null;
		try {
			// open and finalize pass true, which keeps preparedParameters and preparedStatement so
			// parameters added before open are still bound.
			if (!prohibitCallOfNeighbors) {
				if (preparedParameters!=null) preparedParameters=null;
				if (preparedStatement!=null) {try {preparedStatement.close();} catch (Exception e) {}}
			}
			if (rs!=null) {
				// rs is set to null only when close succeeds; a failed close leaves the old
				// reference.
				try {rs.close();rs=null;} catch (Exception e) {}
			}
			if (statement!=null) {
				// statement is cleared only if clearBatch and close both succeed.
				try {statement.clearBatch();statement.close();statement=null;} catch (Exception e) {}
			}
			// Dropping the cached metadata makes md() fetch it from the next result set.
			rsmd=null;
	
	
	
		} catch (Exception e) {
			result=reportError(e);
		}
		return result;
	}
	//-----------------------------------------------------------------------------
	private String reEstablishConnection() {
		// Used by open after a connection failure: verifyOpen is called with true, and the
		// statement is recreated only if that returns no error.
		String error=sdbConnection.verifyOpen(true);
		if (error==null) {
			error=prepareToOpen_connectionDependent();
		}
		return error;
	}
	//-----------------------------------------------------------------------------
	private void adaptPrepareText() {
		// Only MySQL text is rewritten; every other dialect runs sqlText unchanged.
		if (isMySql()) adaptPrepareText_MySql();
	}
	//-----------------------------------------------------------------------------
	final String INCLUDE_CHAR_TABLE=".-_";
	//-----------------------------------------------------------------------------
	private void adaptPrepareText_MySql() {
		// For each "from", walks the comma-separated entries up to the next "where" (or the end of
		// the text). It takes the word found after each table word as its alias, lowercases that
		// alias and every "alias." reference to it, and handles each alias once.
		int iFrom=1;
		ListString tableNamesToAdapt=new ListString(true);
		while (iFrom>=0) {
			
			iFrom=sqlText.indexOfWord("from",iFrom,INCLUDE_CHAR_TABLE,true,false);
			if (iFrom>=0) {

				// Without a "where", the from list runs to the end of the text.
				int iWhere=sqlText.indexOfWord("where",iFrom,"_-",true,true);
				if (iWhere<0)
					iWhere=sqlText.length();

				int iTable=sqlText.indexNextWord(iFrom,INCLUDE_CHAR_TABLE);
				if (iTable>0) {
					while (iTable<iWhere && iTable>=0) {

						// An entry ends at the next comma, clamped to the where position; when no
						// comma follows, the result is negative and the entry also ends at the
						// where.
						int iEndTable=sqlText.indexOf(",",iTable);
						if (iEndTable>iWhere) iEndTable=iWhere;

						if (iEndTable<0) iEndTable=iWhere;

						int iAlias1=sqlText.indexNextWord(iTable,INCLUDE_CHAR_TABLE);

						if (iAlias1>0 && iAlias1<iEndTable) {
							int iAlias2=sqlText.indexNextSymbol(iAlias1, INCLUDE_CHAR_TABLE);
							if (iAlias2<0) iAlias2=sqlText.length();
							if (iAlias1<iAlias2 && iAlias2<=iEndTable) {
								String alias=sqlText.substring(iAlias1,iAlias2).toLowerCase();
								// tableNamesToAdapt records lowercased aliases already handled, so
								// a repeated alias is rewritten only once.
								if (tableNamesToAdapt.getRealIndex(alias)<0) {
									tableNamesToAdapt.add(alias);
									adaptPrepareText_MySql_Alias(alias);
									// After the qualified references, the alias in the from clause
									// itself is lowercased in place.
									sqlText.toLowerCase(iAlias1,iAlias2);
								}
							}
						}
						// The next entry starts at the word after this entry's end; the loop stops
						// at the where or when no word remains.
						iTable=sqlText.indexNextWord(iEndTable,INCLUDE_CHAR_TABLE);
					}
				}
				
				// Moving one past the current match makes the next search find the following
				// "from"; the outer loop ends when none is left.
				iFrom++;
			}
		}
	}
	//-----------------------------------------------------------------------------
	private void adaptPrepareText_MySql_Alias(String tableName) {
		// Appending the dot limits matches to qualified references such as "o.id", not bare words.
		tableName+=".";
		int i=0;
		while (i>=0) {
			i=sqlText.indexOfIgnoreCase(tableName, i);
			if (i>=0) {
				// A match counts only when it is not preceded by a name character and a name
				// character follows the dot; that span is then lowercased.
				if (!sqlText.characterIsALetter(i-1, INCLUDE_CHAR_TABLE))
					if (sqlText.characterIsALetter(i+tableName.length(), INCLUDE_CHAR_TABLE)) {
						sqlText.toLowerCase(i, i+tableName.length()-2);
					}
				// Lowercasing keeps the text length, so continuing one past the match keeps the
				// positions valid.
				i++;
			}
		}
	}
	//-----------------------------------------------------------------------------
	public String open(boolean retrieveData) {
		String error=null;

		// This runs outside the try, so anything it throws reaches the caller instead of becoming
		// an error string.
		adaptPrepareText();

		try {
			// true keeps the bound parameters while closing the previous result set and statement.
			closeQuery(true);

			error =prepareToOpen();
			if (error!=null) return error;
			error= tryOpen(retrieveData);
			if (error!=null) {
				// A retry happens only when the connection reports itself inactive; an SQL error
				// on a live connection is returned as is.
				if (!sdbConnection.isActive()) {	//error is connection related

					// The old statement belongs to the dropped connection, so it is closed and
					// cleared before reconnecting.
					if (statement!=null) {try {statement.close();} catch (Exception e) {}}
					statement=null;
					error= reEstablishConnection();
					// The second attempt's result is final; there is no further retry.
					if (error==null) error=  tryOpen(retrieveData);

				}
			}

		} catch (Exception e) {
			error =reportError(e);
		}
		openOk=(error==null);
		// The pre-read list is built only for queries, since updates have no result set.
		if (openOk && retrieveData) dataFieldsPreRead_prepare();

		return error;
	}
	//-----------------------------------------------------------------------------
	private void dataFieldsPreRead_prepare() {
		// Oracle only: records each LONGVARBINARY column number, as text with no value yet, for
		// dataFieldsPreRead_read to fill at each row. Any exception is swallowed, which can leave
		// a partial list.
		try {
			dataFieldsPreRead=null;
			if (isOracle()) {
				// getColumnCount is called on every pass, but md() caches the metadata, so it is
				// fetched once.
				for (int c=1;c<=getColumnCount();c++) {
					int type=md().getColumnType(c);
					if (type==Types.LONGVARBINARY) {
						if (dataFieldsPreRead==null) dataFieldsPreRead=new ListStringSet(true);
						dataFieldsPreRead.add(""+c,null);
					}

				}
			}
		} catch (Exception e) {}
	}
	//-----------------------------------------------------------------------------
	private void dataFieldsPreRead_read() {
		// Called after each cursor move so getBytes(int) can serve listed columns from this cache.
		// For example, an entry named "3" reads rs.getBytes(3); a failed read is reported and
		// leaves the entry's previous value.
		if (dataFieldsPreRead!=null) {
			int column;
			for (int x=0;x<dataFieldsPreRead.size();x++) {
				column=SConvert.strToInt(dataFieldsPreRead.get(x).name);
				try {
					byte[] bytes=rs.getBytes(column);
					dataFieldsPreRead.get(x).object=bytes;
				} catch (Exception e) {
					SReport.reportDevelopementError(SGeneral.exceptionToString(e));
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	public boolean first() {
		// Needs a scrollable result (read-any or read-write). On a forward-only result, JDBC
		// throws here and false is returned.
		boolean res=false;
		try {
			if (openOk) {
				res=rs.first();
				dataFieldsPreRead_read();
			}
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean absolute(int row) {
		boolean res=false;
		try {
			if (openOk) {
				// POSITION_BEFORE_FIRST and POSITION_AFTER_LAST move there and return false, as
				// there is no current row; any other value goes to rs.absolute.
				if (row<=0) {
					if (row==POSITION_BEFORE_FIRST)
						beforeFirst();
					else if (row==POSITION_AFTER_LAST) {
						previous();
						while (next()) ;
					}
				}
				// Other values go to JDBC directly: absolute(3) moves to row 3, absolute(0) moves
				// before the first row and returns false, and absolute(-3) counts from the end.
				if (row!=POSITION_BEFORE_FIRST && row!=POSITION_AFTER_LAST) res=rs.absolute(row);
				dataFieldsPreRead_read();
			}
		} catch (Exception e) {res=false;}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean relative(int rows) {
		boolean res=false;
		try {
			if (openOk) {
				// Moves by rows from the current row, negative meaning backwards; a driver error
				// gives false.
				res=rs.relative(rows);
				dataFieldsPreRead_read();
			}
		} catch (Exception e) {res=false;}
		return res;
	}
	//-----------------------------------------------------------------------------
	public int getRow() {
		// JDBC getRow gives 0 when there is no current row. That case becomes POSITION_AFTER_LAST
		// (-1), POSITION_BEFORE_FIRST (-2) or POSITION_UNKNOWN (-9); when not open, both checks
		// give false, so the result is POSITION_UNKNOWN.
		int res=0;
		try {
			if (openOk) res=rs.getRow();
			if (res==0) {
				if (isAfterLast())
					res=POSITION_AFTER_LAST;
				else if (isBeforeFirst())
					res=POSITION_BEFORE_FIRST;
				else
					res=POSITION_UNKNOWN;
			}
		} catch (Exception e) {res=0;}
		return res;
	}
	//-----------------------------------------------------------------------------
	public int getColumnPosition(String field) {
		// Returns -1 when the query isn't open or the column is missing, whereas findColumn
		// returns 0.
		int res=-1;
		try {
			if (openOk) res=rs.findColumn(field);
		} catch (Exception e) {res=-1;}
		return res;
	}
	//-----------------------------------------------------------------------------
	public int findColumn(String field) {
		// Returns 0 when the query isn't open or the column is missing; the getters test column>0,
		// so 0 means not found.
		int res=0;
		try {
			if (openOk) res=rs.findColumn(field);
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean isAfterLast() {
		// These state checks return false when the query isn't open or the driver throws.
		boolean res=false;
		try {
			if (openOk) res=rs.isAfterLast();
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean isBeforeFirst() {
		boolean res=false;
		try {
			if (openOk) res=rs.isBeforeFirst();
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean previous() {
		boolean res=false;
		try {
			if (openOk) {
				res=rs.previous();
				dataFieldsPreRead_read();
			}
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public boolean next() {
		// Works on every mode, including forward-only; the pre-read cache is refreshed even when
		// the move returns false.
		boolean res=false;
		try {
			if (openOk) {
				res=rs.next();
				dataFieldsPreRead_read();
			}
		} catch (Exception e) {}
		return res;
	}
	//-----------------------------------------------------------------------------
	public int queryGetEquivalentType(int column) {
		// Turns the column's JDBC type into an SDBFieldDefinition code via getEquivalentType; a
		// missing column or metadata gives 0.
		try {
			int type=md().getColumnType(column);
			return getEquivalentType(type);
		} catch (Exception e) {
			return 0;
		}
	}
	//-----------------------------------------------------------------------------
	public int queryGetEquivalentType(String columnName) {
		// findColumn returns 0 for an unknown name, and getColumnType(0) then throws, so the
		// result is 0.
		try {
			int column=findColumn(columnName);
			return queryGetEquivalentType(column);
		} catch (Exception e) {
			return 0;
		}
		
	}
	//-----------------------------------------------------------------------------
	public int getCount() {
		// A count of 0 or more is reused. Otherwise it is computed only for read-any results, by
		// jumping to the last row, reading its number, and returning to the saved row.
		if (count>=0) return count;
		try {
			
			if (rs!=null) if (operation==OPERATION_READANY) {
				int r=rs.getRow();
				rs.last();
				count = rs.getRow();
				rs.beforeFirst();
				// Restores the position: on row 3 of 10, last gives 10, beforeFirst then
				// relative(3) returns to row 3. When r is 0 the cursor is left before the first
				// row.
				if (r>0) rs.relative(r);
			}
		} catch (SQLException e) {
			// If a later step fails, whatever count already holds is returned, possibly still -1.
			return count;
		}
		return count;
	}
	//-----------------------------------------------------------------------------
	public void beforeFirst() {
		try {
			// There is no openOk check here; when rs is null, the exception is swallowed.
			rs.beforeFirst();
		} catch (Exception e) {
		}
	}
	//-----------------------------------------------------------------------------
	private ResultSetMetaData md() {
		try {
			// Fetched once per result set; null on failure, which makes the callers' calls throw
			// inside their own try blocks and return their defaults.
			if (rsmd==null) rsmd = rs.getMetaData();
		} catch (Exception e) {
			return null;
		}
		return rsmd;
	}
	//-----------------------------------------------------------------------------
	public int getColumnCount() {
		try {
			return md().getColumnCount();
		} catch (Exception e) {
			return 0;
		}
	}
	//-----------------------------------------------------------------------------
	public String getColumnName(int col) {
		try {
			// Names are lowercased, and any name failing validName becomes "col_" plus the column
			// number, e.g. COUNT(*) in column 2 becomes "col_2". Returns null when metadata is
			// unavailable.
			String name =md().getColumnName(col).toLowerCase();

			if (!validName(name)) name="col_"+col;
			return name;
		} catch (Exception e) {
			return null;
		}
	}
	//-----------------------------------------------------------------------------
	private boolean validName(String st) {
		// A blank name is invalid; otherwise only ASCII letters, digits, '.', '_' and '-' are
		// accepted, and the first other character found scanning from the end rejects the name.
		if (SString.isClear(st)) return false;

		boolean valid;
		SString str =new SString(st);

		for (int i=str.length()-1;i>=0;i--) {
			valid=false;
			char ch=str.charAt(i);

			if (ch>='a' && ch<='z')
				valid=true;
			else if (ch>='A' && ch<='Z')
				valid=true;
			else if (ch>='0' && ch<='9')
				valid=true;
			else if (ch=='.')
				valid=true;
			else if (ch=='_')
				valid=true;
			else if (ch=='-')
				valid=true;
			if (!valid) return false;
		}

		return true;
	}
	//-----------------------------------------------------------------------------
	public int getColumnPrecision(int col) {
		try {
			// Returns 0 for a missing column or metadata.
			return md().getPrecision(col);
		} catch (Exception e) {
			return 0;
		}
	}
	//-----------------------------------------------------------------------------
	public int getColumnPrecision(String fieldName) {
		try {
			return getColumnPrecision(findColumn(fieldName));
		} catch (Exception e) {
			return 0;
		}
	}
	//-----------------------------------------------------------------------------
	public SDate getDateTime(int column) {
		// Combines the date part from getDate with the time of day from getTime. Returns null when
		// both are null, and also for a column number of 0 or less (reported) or any exception
		// (reported).
		try {
			if (column>0) {
				Date dated=rs.getDate(column);
				Date datet=rs.getTime(column);
				if (dated==null && datet==null) return null;
				// Both parts go through SDate with the same flag; the time value is cut to its
				// time part and then added to the date.
				SDate date=new SDate(dated,true);
				SDate time=new SDate(datet,true);
				time.setOnlyTimePart();
				date.add(time);
				return date;
			} else reportNoColumn(column);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return null;
	}
	//-----------------------------------------------------------------------------
	public SDate getDateTime(String columnName) {
		// A missing name is reported and null returned; otherwise it delegates to the numbered
		// version.
		int column=findColumn(columnName);
		try {
			if (column>0) {
				return getDateTime(column);
			} else reportNoColumn(columnName);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return null;
	}
	//-----------------------------------------------------------------------------
	public int getInt(int column) {
		// Returns 0 for a missing column, an error, or an SQL NULL (JDBC getInt gives 0), so
		// getIsNull is needed to tell NULL from 0.
		try {
			if (column>0)
				return rs.getInt(column);
			else reportNoColumn(column);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return 0;
	}
	//-----------------------------------------------------------------------------
	public int getInt(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return rs.getInt(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return 0;
	}
	//-----------------------------------------------------------------------------
	public double getDouble(int column) {
		// As with getInt, 0 stands for a missing column, an error and an SQL NULL alike.
		try {
			if (column>0)
				return rs.getDouble(column);
			else reportNoColumn(column);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return 0;
	}
	//-----------------------------------------------------------------------------
	public double getDouble(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return rs.getDouble(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return 0;
	}
	//-----------------------------------------------------------------------------
	public boolean getBoolean(int column) {
		// false stands for a missing column, an error and an SQL NULL alike.
		try {
			if (column>0)
				return rs.getBoolean(column);
			else reportNoColumn(column);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return false;
	}
	//-----------------------------------------------------------------------------
	public boolean getBoolean(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return rs.getBoolean(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return false;
	}
	//-----------------------------------------------------------------------------
	public byte[] getBytes(int column) {
		try {
			if (column>0) {
				// Without a pre-read list, bytes come straight from rs.
				if (dataFieldsPreRead==null) return rs.getBytes(column);

				// The cache is keyed by the column number as text; columns not in it are read from
				// rs.
				StringSet set=dataFieldsPreRead.get(""+column);
				if (set!=null) {
					return (byte[]) set.object;
				} else return rs.getBytes(column);

			} else reportNoColumn(column);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return null;
	}
	//-----------------------------------------------------------------------------
	public byte[] getBytes(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return rs.getBytes(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return null;
	}
	//-----------------------------------------------------------------------------
	public boolean getIsNull(int column) {
		// JDBC wasNull only reflects the last value read, so the column is read as a string first.
		// A missing column or an error counts as null.
		try {
			if (column>0) {
				rs.getString(column); 
				return rs.wasNull();
			} else reportNoColumn(column);
		}		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return true;
	}
	//-----------------------------------------------------------------------------
	public boolean getIsNull(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return getIsNull(column);
			else reportNoColumn(columnName);
		}		catch (Exception e) {SReport.reportDevelopementError(SGeneral.exceptionToString(e));}
		return true;
	}
	//-----------------------------------------------------------------------------
	public String getString(int column) {
		// Without returnNullIfNull, NULL handling depends on the column type: for example, a NULL
		// boolean gives "0".
		return getString(column,false);
	}
	//-----------------------------------------------------------------------------
	public String getString(int column,boolean returnNullIfNull) {
		// Country 0 is passed to the date formatting.
		return getString(0,column,returnNullIfNull);
	}
	//-----------------------------------------------------------------------------
	public String getString(int country,int column,boolean returnNullIfNull) {
		// Converts by the column's equivalent type. Integers come as the driver's text and
		// booleans as "1" or "0". Floats go through SConvert.doubleToStr, dates through the region
		// formats, and binary through the platform default charset. Any exception gives "??? "
		// plus its message.
		try {
			if (column<=0) {
				reportNoColumn(column);
				return null;
			} else {
				String result=null;
				int equivalentType=queryGetEquivalentType(column);
				switch (equivalentType) {
					case SDBFieldDefinition.TYPE_INTEGER:
						result= rs.getString(column);
						if (returnNullIfNull && rs.wasNull())
							return null;
						else
							return result;
					case SDBFieldDefinition.TYPE_BOOLEAN:
						boolean res=rs.getBoolean(column);
						if (res)
							result="1";
						else
							result="0";
						if (returnNullIfNull && rs.wasNull())
							return null;
						else
							return result;
					case SDBFieldDefinition.TYPE_FLOAT:
						result=SConvert.doubleToStr(rs.getDouble(column));
						if (returnNullIfNull && rs.wasNull())
							return null;
						else
							return result;
					case SDBFieldDefinition.TYPE_DATE:
						SDate date=getDateTime(column);
						if (date==null)
							return null;
						// wasNull here refers to the getTime call, the last read made by
						// getDateTime.
						if (returnNullIfNull && rs.wasNull())
							return null;
						// A value whose day-and-time is 0 is treated as empty and gives null.
						if (date.getDaysTime()==0)
							return null;
						// A value with no day part is printed as time only, in
						// hours:minutes:seconds.milliseconds.
						if (date.getDays()==0) {
							result=date.getString(SLanguage.DEFAULT.id,country,"HH:mm:ss.SSS");
							return result;
						}
						// Midnight values use the region's short date format; all others use the
						// full date-time format.
						if (date.getTimePart()==0)
							result=date.getString(SLanguage.DEFAULT.id,country,region.getFormatShortDate());
						else
							result=date.getString(SLanguage.DEFAULT.id,country,region.getFormatDateTime());
						return result;
					case SDBFieldDefinition.TYPE_BINARY:
						byte[]bytes;
						bytes=getBytes(column);
						if (returnNullIfNull && rs.wasNull())
							return null;
						if (bytes==null)
							return null;
						else {
							// new String(bytes) decodes with the platform default charset.
							return new String(bytes);
						}
					default:
						// Types mapped to 0, such as NVARCHAR, take this plain string path.
						result=rs.getString(column);
						if (returnNullIfNull) if (rs.wasNull()) return null;
						return result;
				}
			}
		} catch (Exception e) {
			return ERROR_FIELD_PREFIX+e.getMessage();
		}
	}
	//-----------------------------------------------------------------------------
	public String getString(String columnName) {
		// Errors are swallowed without a report; a missing name is reported and gives null.
		try {
			int column=findColumn(columnName);
			if (column>0)
				return getString(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {}
		return null;
	}
	//-----------------------------------------------------------------------------
	public Object getObject(int column) {
		// Returns SInt, SBoolean, SDouble, SDate, byte[] or String by equivalent type, and null
		// for an SQL NULL, a bad column number or any exception.
		try {
			if (column<=0) {
				reportNoColumn(column);
				return null;
			} else {
				int equivalentType=queryGetEquivalentType(column);
				switch (equivalentType) {

					case SDBFieldDefinition.TYPE_INTEGER:
						SInt inte=new SInt(rs.getInt(column));
						if (rs.wasNull())
							return null;
						else
							return inte;
					case SDBFieldDefinition.TYPE_BOOLEAN:
						SBoolean bou=new SBoolean(rs.getBoolean(column));
						if (rs.wasNull())
							return null;
						else
							return bou;
					case SDBFieldDefinition.TYPE_FLOAT:
						SDouble dou=new SDouble(rs.getDouble(column));
						if (rs.wasNull())
							return null;
						else
							return dou;
					case SDBFieldDefinition.TYPE_DATE:
						SDate date=getDateTime(column);
						// wasNull refers to the getTime read inside getDateTime.
						if (rs.wasNull()) return null;
						return date;
					case SDBFieldDefinition.TYPE_BINARY:
						byte[]bytes;
						// No wasNull check: the bytes come from getBytes, either the pre-read
						// cache or rs.
						bytes=getBytes(column);
						return bytes;
					default:
						String st=rs.getString(column);
						if (rs.wasNull())
							return null;
						else
							return st;
				}
			}
		} catch (Exception e) {
			return null;
		}
	}
	//-----------------------------------------------------------------------------
	public Object getObject(String columnName) {
		try {
			int column=findColumn(columnName);
			if (column>0)
				return getObject(column);
			else reportNoColumn(columnName);
		}
		catch (Exception e) {}
		return null;
	}
	//-----------------------------------------------------------------------------
	private void reportNoColumn(String columnName) {
		// The title is included so the failing query can be found in the report.
		SReport.reportDevelopementError("Column name does not exist: "+columnName+" * "+title);
	}
	//-----------------------------------------------------------------------------
	private void reportNoColumn(int column) {
		SReport.reportDevelopementError("Column name does not exist: "+column+" * "+title);
	}
	//-----------------------------------------------------------------------------
	public void addConditionAfterWhere(String condition) {	//where condition1 group by condition2
		// Nothing changes when SString.hasChar rejects the condition.
		if (SString.hasChar(condition)) {								//where condition1 order by condition2
 			condition=" "+condition;								//first char before order is space
			// Both searches run from the end, so the last " order by" and the last " group by" in
			// the text are the candidates.
			int io=sqlText.indexOfIgnoreCaseLast(" order by");		//return position of the first char
			int ig=sqlText.indexOfIgnoreCaseLast(" group by");
			int i=io;
			// The condition goes before " order by" or " group by", whichever comes first. For
			// example, "... where a=1 order by b" with "and c=2" becomes
			// "... where a=1 and c=2 order by b". The caller supplies the leading "and".
			if (ig>=0) if (i<0 || ig<i) i=ig;
			// When neither clause is present, the condition is appended at the end.
			if (i>=0)
				sqlText.insert(condition,i);
			else
				sqlText.append(condition);
		}
	}
	//-----------------------------------------------------------------------------
	//datatype portability functions; params.typeNumber selects the SQL dialect
	//-----------------------------------------------------------------------------
	public String fn_month(String fieldDate) {
		// Returns expression text, not a value; fieldDate is inserted verbatim.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.ORACLE_I:
				return "convert(int,to_char("+fieldDate+",'Month'))";
			default:
				return "Month("+fieldDate+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_days(String fieldDate1,String fieldDate2) {
		// Days from fieldDate1 to fieldDate2, i.e. date2 minus date1: to_days differences for
		// MySQL, plain subtraction for Oracle, datediff(DAY, d1, d2) for the rest.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "to_days("+fieldDate2+")-to_days("+fieldDate1+")";
			case SDBType.ORACLE_I:
				return fieldDate2+"-"+fieldDate1;

			default:
				return "datediff(DAY,"+fieldDate1+","+fieldDate2+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_daysf(String fieldDate1,String fieldDate2) {
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "to_days("+fieldDate2+")-to_days("+fieldDate1+")";
			case SDBType.ORACLE_I:
				return fieldDate2+"-"+fieldDate1;

			default:
				// Unlike fn_days, the default dialect subtracts the values directly in
				// parentheses.
				return "("+fieldDate2+"-"+fieldDate1+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_left(String fieldname,String size) {
		// The switch has only a default branch, so every dialect gets the same left() text;
		// fn_right works the same way.
		switch (sdbConnection.params.typeNumber) {
			default:
				return "left("+fieldname+","+size+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_right(String fieldname,String size) {
		switch (sdbConnection.params.typeNumber) {
			default:
				return "right("+fieldname+","+size+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_len(String fieldname) {
		switch (sdbConnection.params.typeNumber) {
			// MSSQL uses len and every other dialect uses length; adapt_fieldLength makes the
			// opposite default choice.
			case SDBType.MSSQL_I:
				return "len("+fieldname+")";
			default:
				return "length("+fieldname+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String fn_strToInt(String expression) {
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "int4("+expression+")";
			case SDBType.ORACLE_I:
				return "to_number("+expression+")";
			default:
				return "convert(int,"+expression+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_getDeleteClause() {
		// MySQL needs "from" after Delete; the caller appends the table name in both cases.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "Delete from ";	
			default:
				return "Delete ";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_like(String fieldAndPrefixName,String value) {
		// A value containing % is compared with like, otherwise with =. Both go through
		// objectToSql, so ("name","ab%") gives "name like 'ab%'".
		if (value.indexOf("%")>=0)
			return fieldAndPrefixName+objectToSql(" like ",value);
		else
			return fieldAndPrefixName+objectToSql("=",value);
	}
	//-----------------------------------------------------------------------------
	public void adapt_addDeleteClause() {
		sqlText.append(adapt_getDeleteClause());
	}
	//-----------------------------------------------------------------------------
	public void addUpdateClause() {
		// Both update helpers append the same text for every dialect.
		sqlText.append("Update ");
	}
	//-----------------------------------------------------------------------------
	public void adapt_addUpdateClause() {
		sqlText.append("Update ");
	}
	//-----------------------------------------------------------------------------
	public String adapt_addToLowerCaseIfNeeded(String content) {
		// Only Oracle wraps the content in lower; the upper helper below does the same with upper.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.ORACLE_I:
				return "lower("+content+")";
			default:
				return content;
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_addToUpperCaseIfNeeded(String content) {
		switch (sdbConnection.params.typeNumber) {
			case SDBType.ORACLE_I:
				return "upper("+content+")";
			default:
				return content;
		}
	}
	//-----------------------------------------------------------------------------
	public void adapt_adjustQuerySetLimit(int limit) {
		// A negative limit leaves the text unchanged, and so does any dialect other than MSSQL,
		// MySQL and Oracle. MSSQL inserts "top n " after the first "Select ", e.g. "Select top 10 a
		// from t". MySQL appends " limit 0,n".
		if (limit>=0) {
			int dbType=sdbConnection.params.typeNumber;
			String st,stTop1="",stTop2="";
			int i;
			switch (dbType) {
				case SDBType.MSSQL_I:
					st="Select ";
					i=sqlText.indexOfIgnoreCase(st);
					if (i>=0) sqlText.insert("top "+limit+" ",i+st.length());
					break;
				case SDBType.MYSQL_I:
					sqlText.append(" limit 0,"+limit);
					break;
				case SDBType.ORACLE_I:
					// Oracle wraps everything from the first "select" in a subquery filtered on
					// rownum. Text before it, such as the title line, is dropped, e.g. limit 5
					// gives "Select * from (", the query, then ") where rownum<=5".
					int x=sqlText.indexOfIgnoreCase("select");
					if (x<0) x=0;
					sqlText.assign("Select * from ("+"\n"+sqlText.substring(x,sqlText.length())+"\n) where rownum<="+limit);
					break;
			}
		}
	}
	//-----------------------------------------------------------------------------
	public void adapt_adjustUpdateClause() {
	}
	//-----------------------------------------------------------------------------
	public String adapt_except() {
		// Oracle spells the set difference MINUS.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.ORACLE_I:
				return "MINUS";
			default:
				return "EXCEPT";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_next_value(String fieldname,String prefix,int rightDigits,String realTableName) {
		// Oracle returns fieldname unchanged. Other dialects emit prefix as given, followed by an
		// expression built from the highest fieldname starting with prefix. Its last rightDigits
		// characters become an int plus one, padded with zeros to rightDigits, e.g. 4 digits and a
		// max ending in 0041 give '0042'.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.ORACLE_I:
				return fieldname;
			default:
				SString fill=new SString();
				for (int i=0;i<rightDigits;i++) fill.append("0");
				return prefix+"(RIGHT('"+fill+"'+ CONVERT(VARCHAR,convert(int,right((select max("+fieldname+") from "+realTableName+" where "+fieldname+" like '"+prefix+"%'),"+rightDigits+"))+1)," + rightDigits + "))";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_nullToZero(String value) {
		// The same null-to-zero fallback, written with each dialect's function.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "IFNULL("+value+",0)";
			case SDBType.ORACLE_I:
				return "NVL("+value+",0)";
			default:
				return "COALESCE("+value+",0)";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_getUID() {
		// MSSQL casts newid() to text and Oracle returns sys_guid as hex; other dialects use
		// newid() as is.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MSSQL_I:
				return "cast(newid() as varchar(48))";
			case SDBType.ORACLE_I:
				return "rawtohex(sys_guid())";//random
			default:
				return "newid()";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_concatenate() {
		// String concatenation operator: Oracle uses || and every other dialect uses +.
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MSSQL_I:
				return "+";
			case SDBType.ORACLE_I:
				return " || ";
			default:
				return "+";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_fieldLength(String value) {
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MYSQL_I:
				return "length("+value+")";
			case SDBType.ORACLE_I:
				return "length("+value+")";
			default:
				return "len("+value+")";
		}
	}
	//-----------------------------------------------------------------------------
	public String adapt_generateFieldList(SDBQuery queryReference) {
		// Oracle gets an explicit comma list of the reference query's column names, with the same
		// lowercasing and "col_n" replacement as getColumnName. Other dialects get "*". An
		// unopened reference gives 0 columns, and so an empty list.
		if (isOracle()) {
			SString list=new SString();
			for (int c=1;c<=queryReference.getColumnCount();c++) {
				if (c>1) list.append(",");
				list.append(queryReference.getColumnName(c));
			}
			return list.str();
		} else {
			return "*";
		}
	}
	//-----------------------------------------------------------------------------
	// Supplier;BaseSupplies;JamonParis, to be converted to 'Supplier','BaseSupplies','JamonParis'
	// without the surrounding parentheses
	public String where_collectionToSQLList(String stCollection) {
		// Each non-empty item goes through objectToSql, so it is quoted and escaped; "a;;b" gives
		// 'a','b'.
		SString st=new SString(stCollection), result=new SString();
		String s;
		while (st.length()>0) {
			s=st.nextStr(";");
			if (SString.hasChar(s)) {
				if (result.length()>0) result.append(",");
				result.append(objectToSql(null,s));
			}
		}
		return result.str();
	}
	//-----------------------------------------------------------------------------
	public String where_likeCollection(String field, String items) {
		// Same as the three-argument form without the added trailing %.
		return where_likeCollection(field, items, false);
	}
	//-----------------------------------------------------------------------------
	// Supplier;BaseSupplies;JamonParis, to be converted to " and (field='Supplier' or field='BaseSupplies' or field='JamonParis')"
	// items containing % (or *) are compared with like
	public String where_likeCollection(String field, String items,boolean addSuffixWildCharacter) {
		SString st=new SString(items), result=new SString();
		while (st.length()>0) {
			SString data=new SString(st.nextStr(";"));
			if (data.length()>0) {
				// The % is added only when the item has none, and before * becomes %, so "ab*"
				// with the flag becomes "ab*%" and then "ab%%".
				if (addSuffixWildCharacter) if (data.indexOf("%")<0) data.append("%");
				data.replaceCharacter( '*', '%');
				if (result.length()>0) result.append(" or ");
				result.append(field);
				if (data.indexOf("%")>=0)  result.append(objectToSql(" like ", data));
				else result.append(objectToSql("=", data));
			}
		}
		// An empty or blank item list gives "", not an empty " and ()".
		if (result.length()>0) { result.insert(" and (", 0); result.append(")"); }
		return result.str();
	}
	//-----------------------------------------------------------------------------
	public String where_in_Collection_likeSemicolumn(String field, String items, boolean groupAnd, boolean includePrefixAnd) {
		// Matches a field holding a semicolon-separated list; commas in items count as separators
		// too. Item 7 gives (f='7' or f like '7;%' or f like '%;7' or f like '%;7;%').
		SString st=new SString(items);
		st.replaceCharacter(',', ';');
		String data;
		SString result=new SString();
		int count=0;
		while (st.length()>0) {
			data=st.nextStr(";");
			if (SString.hasChar(data)) {
				// The else belongs to the inner if, so the first item gets no joiner and later
				// ones get " and " or " or ".
				if (count>0) if (groupAnd) result.append(" and "); else result.append(" or ");
				result.append("("+field+objectToSql("=",data)+
						" or "+field+objectToSql(" like ",data+";%")+
						" or "+field+objectToSql(" like ","%;"+data)+
						" or "+field+objectToSql(" like ","%;"+data+";%")+")");
				count++;
			}
		}
		// Wrapped in " and (...)" unless groupAnd is set without includePrefixAnd, in which case
		// the bare and-joined conditions are returned.
		if (result.length()>0) if (!groupAnd || (groupAnd && includePrefixAnd)) { result.insert(" and (", 0); result.append(")"); }
		return result.str();
	}
	//-----------------------------------------------------------------------------
	public String where_in_Collection(String fieldname, boolean isText, String items, boolean includePrefixAnd) {
		// Builds " fieldname in (...)", quoting items when isText, else passing them through
		// numericItemToSql. For example ("id", false, "1,2;x", true) gives " and  id in
		// (1,2,'x')"; no items gives "".
		SString st=new SString(items);
		st.replaceCharacter(',', ';');
		String data;
		SString result=new SString();
		while (st.length()>0) {
			data=st.nextStr(";");
			if (SString.hasChar(data)) {
				if (result.length()>0) result.append(",");
				if (isText) result.append(objectToSql(null,data));
				else result.append(numericItemToSql(data));
			}
		}
		if (result.length()>0) {
			result.assign(" "+fieldname+" in ("+result.str()+")");
			if (includePrefixAnd) result.insert(" and ", 0);
		}
		return result.str();
	}
	//-----------------------------------------------------------------------------
	private String numericItemToSql(String data) {
		try {
			// A number is normalized to plain decimal text, e.g. "1e3" becomes 1000 and " 07 "
			// becomes 7; anything else becomes a quoted string literal.
			return new BigDecimal(data.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return objectToSql(null,data);
		}
	}
	//-----------------------------------------------------------------------------
	public String where_search(String pattern, String fields,boolean includePrefixAnd) {
		// "*" means no filter and a blank pattern means nothing matches, so it gives "0=1". Each
		// space-separated word must match at least one field with like %word%. Example: "ab cd"
		// over "f1,f2" gives (f1 like '%ab%' or f2 like '%ab%') and (f1 like '%cd%' or f2 like
		// '%cd%').
		if (SString.equal(pattern,"*")) return "";
		if (SString.isClear(pattern)) {
			if (includePrefixAnd)
				return " and 0=1";
			else
				return "0=1";
		}
		if (SString.isClear(fields)) return "";
		SString result=new SString();
		String pat, field;

		SString pattern1=new SString(pattern);
		SString fields1 =new SString();
		int patCount=0;
		int fieldCount=0;

		while (pattern1.length()>0) {
			pat=pattern1.nextStr(" ");
			if (SString.hasChar(pat)) {
				// nextStr consumes the field list, so it is restored for every pattern word.
				fields1.assign(fields);
				fieldCount=0;
				if (patCount==0)
					result.append("(");
				else
					result.append(" and (");
				while (fields1.length()>0) {
					field=fields1.nextStr(",");

					if (fieldCount>0)
						result.append(" or ");
					result.append(field+objectToSql(" like ","%"+pat+"%"));
					fieldCount++;
				}
				result.append(")");
				patCount++;
			}
		}
		if (includePrefixAnd) if (result.length()>0) result.insert(" and ", 0);

		return result.str();
	}
	//-----------------------------------------------------------------------------
	public String fieldCase(String fieldName) {
		// Only Oracle wraps the field in Upper; other dialects get the name unchanged.
		if (this.sdbConnection.params.typeNumber==SDBType.ORACLE_I) fieldName="Upper("+fieldName+")";
		return fieldName;
	}
	//-----------------------------------------------------------------------------
	// Maps a JDBC type to: 0 undetermined, 1 string, 3 integer, 5 boolean, 6 decimal, 9 date/time, 15 binary
	public static int getEquivalentType(int type) {
		// OTHER is treated as a date and CLOB as binary. Unlisted types such as NVARCHAR or NCHAR
		// give 0, so getString and getObject read them as plain strings.
		try {
			switch (type) {
				case Types.BIT:
				case Types.BOOLEAN:
					return SDBFieldDefinition.TYPE_BOOLEAN;
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					return SDBFieldDefinition.TYPE_INTEGER;
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB:
				case Types.CLOB:
					return SDBFieldDefinition.TYPE_BINARY;
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					return SDBFieldDefinition.TYPE_STRING;
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					return SDBFieldDefinition.TYPE_FLOAT;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				case Types.OTHER:
					return SDBFieldDefinition.TYPE_DATE;
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}
	//-----------------------------------------------------------------------------
	public String objectToSql(String compare, Object data) {
		// A size of -1 means strings and byte arrays are not cut.
		return objectToSql(compare,data,-1);
	}
	//-----------------------------------------------------------------------------
	public String objectToSql(String compare, Object data,int size) {

		// Byte arrays are never inlined: they become a bound "?" after compare, so text built this
		// way works only through open's prepared path.
		if (data instanceof byte[]) {
			if (compare==null) compare="";
			return compare+addParameter(data,size);
		}
		else  return objectToSql(date_gmt,sdbConnection,compare,data,size);
	}
	//-----------------------------------------------------------------------------
	public String generateComplexUpdate(String finalRealTablename,String aliasTable,String setField,String subQueryFieldDesiredValue,String subQuerySuffix,String equateMainTableFieldName,String equateSubQueryFieldName,String additionalConditions) {
		// additionalConditions is appended as is, so it must carry its own leading " and".
		// Dialects other than the four SDBType ones return "".
		SString result=new SString();
		switch (sdbConnection.params.typeNumber) {
			case SDBType.MSSQL_I:
			case SDBType.MYSQL_I:
			case SDBType.INFORMIX_I:
				result.assign("update "+finalRealTablename+" set "+setField+"=t2.fieldvalue "+
						"from "+finalRealTablename+" "+aliasTable+" ,(select "+equateSubQueryFieldName+","+subQueryFieldDesiredValue+" as fieldvalue "+subQuerySuffix+") t2 "+
						"where "+aliasTable+"."+equateMainTableFieldName+"=t2."+equateSubQueryFieldName+additionalConditions);
				break;
			case SDBType.ORACLE_I:
				result.assign("update "+finalRealTablename+" "+aliasTable+" "+ 
						"set "+setField+"=("+subQueryFieldDesiredValue+" "+subQuerySuffix+" "+ 
						"and "+aliasTable+"."+equateMainTableFieldName+"="+equateSubQueryFieldName+") "+ 
						"where 1=1 "+additionalConditions);
				break;
		}
		return result.str();
	}
	//-----------------------------------------------------------------------------
	public static String objectToSql(boolean date_gmt,SDBConnection connection, String compare, Object data,int size) {
		// Static form for callers without a query instance; the connection picks the dialect and
		// date_gmt the date formatting.
		return objectToSql_detailed(date_gmt,connection,compare,data,size);
	}
	//-----------------------------------------------------------------------------
	public static String objectToSql_detailed(boolean date_gmt,SDBConnection connection, String compare, Object data,int size) {

		// Builds compare plus a literal. A compare of "==" marks an assignment: it becomes "=" and
		// keeps "=null", whereas "=" with null becomes " is null" and "<>" with null becomes " is
		// not null".
		int dbType=connection.params.typeNumber;
		String result="";
		boolean isAssignment=false;

		if (SString.equal(compare,"==")) {
			compare="=";
			isAssignment=true;
		}
		// SString values are unwrapped so they take the String branch.
		if (data instanceof SString) data=((SString)data).str();

		if (data==null) {
			result="null";
			if (compare!=null) 
				if (SString.equal(compare,"="))
					if (isAssignment)
						compare="=";
					else
						compare=" is ";
				else
					if (SString.equal(compare,"<>")) compare=" is not ";
		} else if (data instanceof SDate) {
			String st1;
			SDate date= (SDate) data;
			switch(dbType) {
				case SDBType.ORACLE_I:
					// Oracle dates become to_timestamp calls with millisecond precision; MSSQL
					// gets a quoted compact date-time, MySQL a quoted second-precision one, and
					// Informix a date-only DateTime expression.
					st1=date.getStringFixedLength(date_gmt,"yyyy-MM-dd HH:mm:ss.SSS");
					
					if (st1.length()<=8) {
						st1=date.getStringFixedLength(date_gmt,"yyyy-MM-dd HH:mm:ss.SSS");
					}
					result="to_timestamp('"+st1+"','YYYY-MM-DD HH24:MI:SS.FF3')";
					break;
				case SDBType.MSSQL_I:
					result=date.getStringFixedLength(date_gmt,"yyyyMMdd HH:mm:ss.SSS");
					// For MSSQL, a time of 24:00 keeps only the first 9 characters, the
					// 8-digit date and a space, before trimming. Dialects without a case here
					// produce an empty value.
					if (result.indexOf(" 24:00:00.000")>0) result=result.substring(0,9);	
					result="'"+result.trim()+"'";
					break;
				case SDBType.MYSQL_I:
					result="'"+date.getStringFixedLength(date_gmt,"yyyy-MM-dd HH:mm:ss")+"'";
					break;
				case SDBType.INFORMIX_I:
					result="\"DateTime(\""+date.getStringFixedLength(date_gmt,"yyyy-MM-dd")+"\") Year to Day\"";
					break;
			}
		} else if (data instanceof Integer) {
			// Integer and SInt are written as plain decimal text.
			result=""+data;
		} else if (data instanceof SInt) {
			SInt pint= (SInt) data;
			result=""+pint.value;
		} else if (data instanceof SDouble) {
			SDouble pnum= (SDouble) data;
			// Any comma produced by doubleToStr becomes a dot, so "3,5" is written as 3.5.
			result=SConvert.doubleToStr(pnum.value).replaceAll(",", ".");
		} else if (data instanceof String) {
			// Strings are cut to size first, then escaped, then quoted, so the escape characters
			// do not count against size. Types with no branch here, such as Long, leave the
			// literal empty.
			String text=(String) data;
			
			int sizeExt = 0;
			switch(dbType) {
				case SDBType.ORACLE_I:
					sizeExt=getExtraCharactersNeeded_Oracle(connection,text);
					break;
				default:
					break;
			}
			// The cut allows for the extra characters counted for Oracle. For example, size 10
			// with two counted characters keeps 8 characters. If size minus the extra is 0 or
			// less, the text isn't cut.
			if (size>0) if (text.length()>size-sizeExt) { if (size-sizeExt  > 0) text=text.substring(0,size-sizeExt); }
			text=escapeStringDB(dbType,text);
			result="'"+text+"'";
		} else if (data instanceof SBoolean) {
			SBoolean pboo= (SBoolean) data;
			if (pboo.value)
				result="1";
			else
				result="0";
		} else if (data==null) {
			result="null";
		}

		// compare goes first, e.g. ("=", "O'Neil") gives ='O''Neil'.
		if (compare!=null) result=compare+result;

		return result;
	}

	//-----------------------------------------------------------------------------
	private static int getExtraCharactersNeeded_Oracle(SDBConnection sdbConnection, String text) {
		// Counts characters at or above 128, '/' and newline, but only when the connection's
		// oracle_takes_2bytes_some_characters flag is set. "a/b", a newline and "é" together give
		// 3.
		int result=0;
		if (sdbConnection.databaseParameters.oracle_takes_2bytes_some_characters) {
			if (text==null) return 0;
			for (int i=0;i<text.length();i++) {
				char ch=text.charAt(i);
				if (ch>=128)
					result++;
				else if (ch=='/')
					result++;
				else if (ch=='\n')
					result++;
			}
		}
		return result;
	}
	//-----------------------------------------------------------------------------
	private static String escapeStringDB(int dbType,String text) {
		// Single quotes are always doubled. For MySQL, backslashes are doubled before newlines
		// become "\n", so the new backslashes aren't doubled again.
		text=text.replace("'","''");//single quote
		if (dbType==SDBType.MYSQL_I) {
			text=text.replace("\\","\\\\");//escape character
			text=text.replace("\n", "\\n");
		}
		return text;
	}
	//-----------------------------------------------------------------------------
	public static String addIslandComment(String comment,String sql) {
		// Frames sql between "-- >>comment" and "-- comment<<" lines with blank lines around, so
		// ("part","x") gives two newlines, "-- >>part", "x", "-- part<<" and two newlines.
		return "\n\n"+
				COMMENT+">>"+comment+
				"\n"+sql+"\n"+
				COMMENT+comment+"<<"+
				"\n\n";
	}
	//-----------------------------------------------------------------------------
	public static int StringCompare(String st1,String st2) {
		// Empty strings count as null. Two null-or-empty values are equal, and null sorts before
		// any text, so ("", "a") gives -1. Otherwise String.compareTo decides, which is
		// case-sensitive.
		if (st1!=null) if (st1.length()==0) st1=null;
		if (st2!=null) if (st2.length()==0) st2=null;

		if (st1==null && st2==null) return 0;
		if (st2==null) return 1;
		if (st1==null) return -1;
		if (SString.equal(st1, st2)) return 0;
		return st1.compareTo(st2);
	}


	
	/**
	 * Row codes returned by getRow and accepted by absolute; they are all negative, so they can't
	 * be mistaken for JDBC row numbers, which start at 1.
	 */
	public static final int POSITION_BEFORE_FIRST=-2;
	public static final int POSITION_AFTER_LAST=-1;
	public static final int POSITION_UNKNOWN	=-9;

	
	
}
