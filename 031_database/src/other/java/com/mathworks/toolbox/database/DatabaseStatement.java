package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/** Allows user to execute storedQuery or prepared statements using a database connection. */
public class DatabaseStatement implements AutoConvertStringToMatlabChar {  

  /**Connection object used to create a statement.*/
  private Connection jdbcConnectionObj = null;
  
  /**Used for standard SQL statements.*/
  private Statement jdbcStatementObj = null;
  
  /**Used for storedQuery or prepared statements.*/
  private PreparedStatement jdbcPreparedStatementObj = null;

  /**Inform errors executing methods execute and executeUpdate.*/
  private String errorExecutingStatement = null;
  
  /** Default Constructor for databaseStatement class. */
  public DatabaseStatement() { this.jdbcConnectionObj=null; this.jdbcStatementObj = null;}
	  
  /** Creates a DatabaseStatement for standard SQL statements.
   @param jdbcConnection Connection object used to create a statement.
   @param jdbcStatement Used for standard SQL statements.
  */
  public DatabaseStatement(Connection jdbcConnection, Statement jdbcStatement) {
  	// Only the plain Statement is set and the prepared statement stays null, so insert has nothing
  	// to bind to on this instance.
  	this.jdbcConnectionObj = jdbcConnection;
  	this.jdbcStatementObj = jdbcStatement;
  }

  
  /**
   * Creates a DatabaseStatement for prepared statements.
   *
   * @param jdbcConnection	Connection object used to create a statement.
   * @param jdbcPreparedStatement Used for storedQuery or prepared statements.
   */
  public DatabaseStatement(Connection jdbcConnection, PreparedStatement jdbcPreparedStatement) {
  	this.jdbcConnectionObj = jdbcConnection;
  	// jdbcStatementObj stays null here, so the select, update, limit, fetch size and timeout
  	// methods return early or give their defaults.
  	this.jdbcPreparedStatementObj = jdbcPreparedStatement;
  }



    
  /** Get the message to inform users about errors
   executing methods execute or executeUpdate.
   @return errorExecutingStatement- error from executing SQL statement.
  */
	
  public String getErrorExecutingStatement() {
  	return errorExecutingStatement;
  } 

  


  /** Gets the Connection object which was used to create this DatabaseStatement.
   @return Connection Object
  */
  public Connection getjdbcConnectionObject() {
  		return this.jdbcConnectionObj;
  }




  /** Get the Statement object that created it.
   @return Statement object.
  */
  public Statement getjdbcStatementObj() {
  		return this.jdbcStatementObj;
  }




  /** Set the Statement object; a null value is ignored.
   @param jdbcStatement Statement object.
  */
  public void setjdbcStatementObj(Statement jdbcStatement) {
  		if(jdbcStatement != null)
  			this.jdbcStatementObj = jdbcStatement;
  }



	/** Sets maximum rows a resultset generated through Statement execution can contain. 
	 @param fetchSize defines the max number of rows to be fetched
	 */
	 public void setMaxRows(int fetchSize) {

	  if(jdbcStatementObj == null) { 		 
		 return;
	 	} else {

	 		// Non-positive values are ignored and the current limit is kept. Driver errors are
	 		// swallowed.
	 		if (fetchSize > 0) {
				try {
				jdbcStatementObj.setMaxRows(fetchSize);										
				} catch(Exception e) {
				}
			}
	 		return;
	}
}

/** This method returns the maximum number of rows that can be returned by database statements. 
 @return maxRows
 */
 public int getMaxRows() {
	 if(jdbcStatementObj == null) {
		  // 0 is returned both with no statement and on error. Neither case can be told apart from
		  // a JDBC limit of 0, which means no limit.
		  return 0;
	  }
	 try {
		int maxRows = jdbcStatementObj.getMaxRows();
		return maxRows;	 				
		} catch(Exception e) {
			return 0;
		}
 }





	/** Specify how long the driver should wait for a query execution to complete
	 before it times out. 
	 @param timeOut is maximum wait time before time out 
	 */
	public void setQueryTimeout(int timeOut) {
		
		if(jdbcStatementObj == null) {

			return;
		} else {
			// The timeout is in seconds, and non-positive values are ignored.
			if (timeOut <= 0){
				return;						
			}

			try {
				jdbcStatementObj.setQueryTimeout(timeOut);
				return;
			} catch(Exception e) {

				return;
			}
		}
	}

	/** This method retrieves the time limit in seconds for execution of query before it times out. 
	 @return timeLimit the max time limit
	*/
	public int getQueryTimeout() {
		
		if(jdbcStatementObj == null) {
			return 0;
		}

		try {
			int timeLimit = jdbcStatementObj.getQueryTimeout();			
			return timeLimit;			
		} catch(Exception e) {

			return 0;
		}
	}




	/** This method sets number of rows to be fetched each time from databases. 
	 @param fetchSize defines the number of rows to be fetched each time from databases
	 */
	public void setFetchSize(int fetchSize){		
		if(jdbcStatementObj == null) {
			
			return;
		} else {
			// Non-positive values are ignored and the driver's current setting is kept.
			if (fetchSize > 0)
			{
				try{
					jdbcStatementObj.setFetchSize(fetchSize);	
					return;
					} catch(Exception e){							
						return;
					}
				}
			}
	}

	/** This method returns number of rows to be fetched each time from databases. 
	 @return fetchSize defines the number of rows to be fetched each time from database
	 */
	public int getFetchSize(){		  
		if(jdbcStatementObj == null) {			
			return (0);
		} else{
			try {
			int fetchSize = jdbcStatementObj.getFetchSize();
			return (fetchSize);
			} catch(Exception sqlExcep){
				return 0;					
			}
		}  					
	}




  /** Executes a select query with the specified query string and returns the created DatabaseResultset object.
   @param selectQuery User provided query string.
   @return DatabaseResultset object corresponding to resultset produced by executing the query
   or null, if there is a user error or executing query failed.
   @see DatabaseResultset
  */
  public DatabaseResultset executeSelectStatement(String selectQuery) {
  
  	
  	// A null query or a missing statement returns null and leaves errorExecutingStatement
  	// unchanged.
  	if(selectQuery == null ) {  		
  		return null;
  	}

	  if(jdbcStatementObj == null ) {  		
	  		return null;
	  	}
	  

  	try {  
  		ResultSet jdbcResultsetObj = jdbcStatementObj.executeQuery(selectQuery);
  		// The new resultset reads its column metadata in its constructor, before any rows are
  		// fetched.
  		return new DatabaseResultset(jdbcStatementObj, jdbcResultsetObj);
  	} catch (SQLException sqle) { 
  		errorExecutingStatement = sqle.getMessage();  		
  		return null;
  	}
  }




  /** Executes a non select query with the specified query string and returns int error number.
   @param nonSelectQuery User provided query string.
   @return number of affected rows,
   -5555 on failure to execute query
   -1111 on user error
  */  
  public int executeNonSelectStatement(String nonSelectQuery) {
  
  	
  	if(nonSelectQuery == null ) {
  		
  		// -1111 and -5555 cannot clash with executeUpdate results, which are never negative.
  		return -1111;  		
  	}
  
	  if(jdbcStatementObj == null ) {  		
	  		return -1111;  		
	}
  	int retCode = -5555; 
  	
  	try {  
  		
  		retCode = jdbcStatementObj.executeUpdate(nonSelectQuery);
  	} catch (SQLException sqle) {  
  		errorExecutingStatement = sqle.getMessage();  		
  		retCode = -5555;  		
  	}
  	
  	return retCode;
  }




  
  /** Closes the corresponding Statement/PreparedStatement object.
    This method should be called by the user to free the resources held by Statement/PreparedStatement.
  */
  public void closeStatement() {
  	
	try {
		// Each one is closed only if present. An exception from the first close skips the second,
		// and it is swallowed.
		if(jdbcStatementObj != null)
			jdbcStatementObj.close();
		if(jdbcPreparedStatementObj != null)
			jdbcPreparedStatementObj.close();  		
  	} catch(Exception sqlExcep) { };
  }




	/** Binds the given rows to the prepared statement as a batch and executes it.
	 @param numCol Number of columns of data to insert into database
	 @param numRows Number of rows to insert into the database
	 @param colTypes JDBC datatypes column-wise
	 @param insertData row-wise data to be inserted
	 @return update counts of the executed batch, or null on error
	 */
	public  int[] insert(int numCol, int numRows, int[] colTypes, java.lang.Object[][] insertData) {

		java.sql.Date myDate = new java.sql.Date(0);
		java.sql.Time myTime = new java.sql.Time(0);
		java.sql.Timestamp myTimeStamp = new java.sql.Timestamp(0);
		try{
			// insertData is row-major, [row][column], while colTypes holds one entry per column.
			// Parameters are 1-based, hence j+1.
			for (int i=0;i<numRows;i++) {
				for (int j=0;j<numCol;j++)
				{
					switch(colTypes[j])
					{
					case Types.LONGNVARCHAR:
					case Types.NCHAR:
					// Type code -10 is bound as a string along with the other character types.
					case -10:
					case Types.NVARCHAR:
					case Types.ROWID:
					case Types.LONGVARCHAR:
					case Types.CHAR:
					case Types.VARCHAR:
						if(insertData[i][j] == null){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							jdbcPreparedStatementObj.setString(j+1, insertData[i][j].toString());
						} break;

					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.DOUBLE:
					case Types.FLOAT:
						// Numeric cells must be java.lang.Double, and NaN marks SQL NULL. A Java
						// null or any other class throws, and the whole insert returns null.
						if(((java.lang.Double)insertData[i][j]).isNaN()){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							jdbcPreparedStatementObj.setDouble(j+1, (java.lang.Double)insertData[i][j]);
						} break;

					case Types.REAL:
						if(((java.lang.Double)insertData[i][j]).isNaN()){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							jdbcPreparedStatementObj.setFloat(j+1, ((java.lang.Double)insertData[i][j]).floatValue());
						} break;

					case Types.TINYINT:		/* Uses Matlab' byte interface -- 8 bit integer in the range (-2^7, 2^7 -1) */	
						
						if(((java.lang.Double)insertData[i][j]).isNaN()){							
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// byteValue truncates toward zero and then keeps the low 8 bits: 3.9
							// becomes 3, and 200.0 becomes -56.
							jdbcPreparedStatementObj.setByte (j+1, (((java.lang.Double)insertData[i][j]).byteValue()));
						} break;

					case Types.SMALLINT:	/* values in the range (-2^15, 2^15 -1) */
						if(((java.lang.Double)insertData[i][j]).isNaN()){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// shortValue truncates and keeps the low 16 bits: 40000.0 becomes
							// -25536.
							jdbcPreparedStatementObj.setShort (j+1, (((java.lang.Double)insertData[i][j]).shortValue()));
						} break;

					case Types.INTEGER:
							if(((java.lang.Double)insertData[i][j]).isNaN()){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// intValue truncates toward zero and clamps to the int range: 3.9
							// becomes 3, and 3e9 becomes Integer.MAX_VALUE.
							jdbcPreparedStatementObj.setInt(j+1, ((java.lang.Double)insertData[i][j]).intValue());
						} break;

					case Types.BIGINT:
						if(((java.lang.Double)insertData[i][j]).isNaN()){							
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							jdbcPreparedStatementObj.setLong(j+1, ((java.lang.Double)insertData[i][j]).longValue());
						} break;

					case Types.DATE:
							if(insertData[i][j] == null){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// The text must read yyyy-[m]m-[d]d. Anything else throws
							// IllegalArgumentException and the insert returns null.
							myDate = java.sql.Date.valueOf(insertData[i][j].toString());
							jdbcPreparedStatementObj.setDate(j+1, myDate);		
						} break;

					case Types.TIMESTAMP:
						if(insertData[i][j] == null){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// The text must read yyyy-[m]m-[d]d hh:mm:ss with optional fractional
							// seconds.
							myTimeStamp = java.sql.Timestamp.valueOf(insertData[i][j].toString());
							jdbcPreparedStatementObj.setTimestamp(j+1, myTimeStamp);		
						} break;

					case Types.TIME:
						if(insertData[i][j] == null){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// The text must read hh:mm:ss.
							myTime = java.sql.Time.valueOf(insertData[i][j].toString());
							jdbcPreparedStatementObj.setTime(j+1, myTime);
						} break;
					default:		//Use Java.Object class interface
						if(insertData[i][j] == null){
							jdbcPreparedStatementObj.setNull(j+1,colTypes[j]);
						} else{
							// Other types are passed along with their SQL type code, leaving the
							// conversion to the driver.
							jdbcPreparedStatementObj.setObject(j+1, insertData[i][j], colTypes[j]);
						} break;
					}// End of using the switch case to set the prepared statement columns for each row.	
				}//End for j = 1:cols
				// Each fully bound row becomes one batch entry, and all rows are sent in a single
				// executeBatch.
				jdbcPreparedStatementObj.addBatch();

			}//End for rows = 1:rows
			int batchResult[] = jdbcPreparedStatementObj.executeBatch();
			return batchResult;
		
		}catch(Exception e){
			if(jdbcPreparedStatementObj != null) {
				try {
					jdbcPreparedStatementObj.clearBatch();
				} catch(Exception clearExcep) { }
			}
			// Any binding or batch error returns null, and the message is kept for
			// getErrorExecutingStatement.
			errorExecutingStatement = e.getMessage();  		
			return null;
		}
	}//End of insert 
}
