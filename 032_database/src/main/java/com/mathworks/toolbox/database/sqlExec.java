/*
 * Runs JDBC work for the SQL text and connection held in the fields, and reports failures as
 * returned values rather than thrown exceptions: a Boolean flag inside a two-element Vector, a
 * sentinel number, null, or a message string. A caller normally creates a Statement with
 * createTheSqlStatement and unpacks it with validStatement and getValidStatement. It then runs
 * databaseSQL through executeTheSelectStatement, executeTheSqlStatement, or executeStatement
 * followed by getMoreData, and finishes with closeSqlStatement. On failure, the matching
 * error-message method repeats the failing call to capture the driver's text. Two other methods,
 * pingTheConnection and connectionPing, describe a connection from its metadata, one as a Vector
 * and one as a single string.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class sqlExec extends databaseConnect implements AutoConvertStringToMatlabChar{
    
    /** The SQL string that we are going to use **/
    String databaseSQL;
    
    /** The connection will be used for the statement **/
    Connection databaseConn;
    
    /**
     * Zero, the field default, makes createTheSqlStatement leave the driver's row limit unchanged.
     */
    int rowsToFetch;
    
    /**
     * databaseSQL stays null and rowsToFetch stays 0 with this constructor.
     */
    public sqlExec(Connection databaseConn) {
        this.databaseConn = databaseConn;
    }
    public sqlExec(String databaseSQL, Connection databaseConn) {
        this.databaseConn = databaseConn;
        this.databaseSQL = databaseSQL;
    }
    public sqlExec(String databaseSQL, Connection databaseConn, int rowsToFetch) {
        this.databaseConn = databaseConn;
        this.databaseSQL = databaseSQL;
        this.rowsToFetch = rowsToFetch;
    }
    // Needs the above constructors to set the SQL and the connection
    public sqlExec() {
    }
    
    
    // Procedure to create the SQL statement
    public Vector createTheSqlStatement() {
        // Result layout: element 0 is a Boolean success flag and element 1 is the Statement, or
        // null when creating the statement or setting its row limit fails.
        Statement stmt = null;
        // The Vector always gets exactly two elements, on success or failure, so elementAt(0) and
        // elementAt(1) in the accessors below never go out of range.
        Vector  vecForStatement = new Vector();
        try {
            stmt = databaseConn.createStatement();
        
            // Under JDBC a max-rows value of 0 already means no limit, so the call is skipped for
            // the default.
            if (rowsToFetch != 0)
              stmt.setMaxRows(rowsToFetch);
            vecForStatement.addElement(new Boolean(true));
            vecForStatement.addElement(stmt);
        } catch (SQLException e) {
            // The statement exists when only setMaxRows threw; it is closed here because it is not
            // handed back to the caller.
            if (stmt != null)
              try { stmt.close(); } catch (SQLException e2) { }
            stmt = null;
            Boolean validStatement = new Boolean(false);
            vecForStatement.addElement(validStatement);
            vecForStatement.addElement(stmt);
        }
        return vecForStatement;  
    }
    
    // Procedure to get a valid SQL statement
    public boolean validStatement(Vector vecForStatement){
        // Expects the Vector from createTheSqlStatement; any other layout would fail on the cast.
        return ((Boolean)vecForStatement.elementAt(0)).booleanValue();
    }

    public Statement getValidStatement(Vector vecForStatement){
        return (Statement)vecForStatement.elementAt(1);
    }

    
    /**
     * Creates and immediately closes a throwaway statement only to capture why creation fails. It
     * returns "" if creation now succeeds; a driver message "M" becomes "Error : M, Problem with
     * database connection.".
     */
    public String errorCreatingStatement() {
        String databaseErrorMessage = "";

        try {
            Statement s =  databaseConn.createStatement();
            s.close();
        } catch (SQLException e) {
            databaseErrorMessage = new StringBuffer("Error : ").append(e.getMessage()).append(", Problem with database connection.").toString();
        }
        return databaseErrorMessage;
    }
  
    /**
     * Runs databaseSQL as a query and returns the same two-element layout as
     * createTheSqlStatement, with the ResultSet or null in element 1. The ResultSet stays open and
     * belongs to stmt, so closing stmt also closes it.
     */
    public Vector executeTheSelectStatement(Statement stmt) {
        ResultSet rs = null;
        Vector vecForSQL = new Vector();        
       
        try {
            rs = stmt.executeQuery(databaseSQL);
            Boolean validResultSet = new Boolean(true);
            vecForSQL.addElement(validResultSet);
            vecForSQL.addElement(rs);            
        } catch(SQLException e) {
              Boolean validResultSet = new Boolean(false);
              vecForSQL.addElement(validResultSet);
              ResultSet rs1 = null;
              vecForSQL.addElement(rs1);
        }
        return vecForSQL;
    }
    
    /**
     * Reads the flag from the Vector built by executeTheSelectStatement.
     */
    public boolean validResultSet(Vector executionSuccess){
      return ((Boolean)executionSuccess.elementAt(0)).booleanValue();
    }

    public ResultSet getValidResultSet(Vector vecForStatement){
        return (ResultSet)vecForStatement.elementAt(1);
    }

    // Method to execute the sql statement
    public int executeTheSqlStatement(Statement stmt) {
        int rows = 0;
        try{
            // executeUpdate gives the affected row count, or 0 for statements that return nothing.
            rows = stmt.executeUpdate(databaseSQL);
        }    
        catch(SQLException e) {
            // -5555 marks failure; a real update count is never negative, so it cannot be mistaken
            // for one.
            rows = -5555;
        }
                
        return rows;
    }

    // Method to execute a sql statement which may or may not produce a result set
    public ResultSet executeStatement(Statement stmt) {
        // A null return means either that the SQL failed or that its first result was an update
        // count or nothing; the return value alone cannot tell these apart.
        ResultSet rs = null;
        boolean r_set = false;
        try{
            // execute returns true only when the first result is a ResultSet, which is then
            // fetched from the statement.
            r_set = stmt.execute(databaseSQL);
            if (r_set == true) {
                rs = stmt.getResultSet();
            }
        }
        catch(SQLException e) {
            rs = null;
        }
        return rs;
    }
 
    // Method to get subsequent results
    public int getMoreData(Statement stmt) {
        boolean result;
        try{
            // getMoreResults moves stmt to its next result and closes the current ResultSet. It is
            // true only when that next result is a ResultSet, which the caller then reads with
            // stmt.getResultSet.
            result = stmt.getMoreResults();
        }
        catch(SQLException e) {
            result = false;
        }

        // 0 covers an update count, no more results, and a driver error alike.
        if (result == false)
           return 0;
        else
           return 1;
    }

    //maxRowsInFetch gets the maximum number of rows that a ResultSet can contain.
    public int maxRowsInFetch( Statement stmt) {        
            // A failure also returns 0, which reads the same as the JDBC meaning of no limit.
            int rowsInFetch = 0;
        try{
            rowsInFetch = stmt.getMaxRows();
        }
        catch (SQLException e) {            
        }
        return rowsInFetch;
    }

    // maxRowsInFetch sets the max number of rows that a ResultSet can contain to the given number
    // If set the max number of rows to be zero then this will fetch all of the data
    public int maxRowsInFetch( Statement stmt, int rowsInFetch) {
        int result = 0;
        try {
            stmt.setMaxRows(rowsInFetch);
            // The limit is read back so the caller sees the value the driver kept, not just the
            // value requested; 0 is returned if either call fails.
            result = stmt.getMaxRows();
        }
        catch (SQLException e) {
        }
        return result;
    }
   
    // Ping the connection to get a whole bunch of information
    public Vector pingTheConnection(Connection conn) {
    
        DatabaseMetaData dma = null;
        // Capacity 12 leaves room for the eight values plus a possible error message.
        Vector vecForConnectionData= new Vector(12);

        try {
            dma = conn.getMetaData();
            String databaseProductName = dma.getDatabaseProductName();
            // String.valueOf turns a null metadata value into the text "null", so each slot still
            // holds a String.
            vecForConnectionData.addElement(String.valueOf(databaseProductName));
        
            String databaseProductVersion = dma.getDatabaseProductVersion();
            vecForConnectionData.addElement(String.valueOf(databaseProductVersion));
        
            String jdbcDriverName = dma.getDriverName();
            vecForConnectionData.addElement(String.valueOf(jdbcDriverName));
        
            String jdbcDriverVersion = dma.getDriverVersion();
            vecForConnectionData.addElement(String.valueOf(jdbcDriverVersion));
        
            int maxDatabaseConnections = dma.getMaxConnections();
            vecForConnectionData.addElement(new Integer(maxDatabaseConnections));

            String currentUserName = dma.getUserName();
            vecForConnectionData.addElement(String.valueOf(currentUserName));

            String databaseURL = dma.getURL();
            vecForConnectionData.addElement(String.valueOf(databaseURL));

            boolean autoCommitTransactions = conn.getAutoCommit();
            vecForConnectionData.addElement(new Boolean(autoCommitTransactions));
        }
        catch (SQLException e) {
            // If after any of the connection gets we have an error then return data up to
            // the error
            String errorMessage = e.getMessage();
            // The message is appended after the values gathered so far, so the size shows where it
            // stopped; a failure in getUserName gives four strings, the Integer, then the message,
            // six elements.
            vecForConnectionData.addElement(new String(errorMessage));
        }
        return vecForConnectionData;
    }
    
    //Ping a connection to get all of our information
    public String connectionPing(Connection conn) {
    
        // Builds one string of quoted 'Label : value' fields joined by commas, for example
        // "'Database Product Name     : X','Database Product Version  : Y',...". Each field has
        // its own try, so a failing call puts the driver message in that field and the rest still
        // run.
        String connectionInformation = "";
        if (conn != null) {
          DatabaseMetaData dma = null;

        try {
            // If getMetaData itself throws, the outer catch runs while connectionInformation is
            // still "", so the result is only the cannot-ping text.
            dma = conn.getMetaData();
             try{
                String databaseProductName = dma.getDatabaseProductName();
                connectionInformation = new StringBuffer(connectionInformation).append("'Database Product Name     : ").append(databaseProductName).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Database Product Name     : ").append(e.getMessage()).append("',").toString();
            }

            try{
                String databaseProductVersion = dma.getDatabaseProductVersion();
                connectionInformation = new StringBuffer(connectionInformation).append("'Database Product Version  : ").append(databaseProductVersion).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Database Product Version  : ").append(e.getMessage()).append("',").toString();
            }

            try{
                String jdbcDriverName = dma.getDriverName();
                connectionInformation = new StringBuffer(connectionInformation).append("'JDBC Driver Name          : ").append(jdbcDriverName).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'JDBC Driver Name          : ").append(e.getMessage()).append("',").toString();
            }

            try{
                String jdbcDriverVersion = dma.getDriverVersion();
                connectionInformation = new StringBuffer(connectionInformation).append("'JDBC Driver Version       : ").append(jdbcDriverVersion).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'JDBC Driver Version       : ").append(e.getMessage()).append("',").toString();
            }

            try{
                int maxDatabaseConnections = dma.getMaxConnections();
                // The count is rendered as its decimal text; under JDBC, 0 here means no limit or
                // an unknown limit.
                connectionInformation = new StringBuffer(connectionInformation).append("'Max. Database Connections : ").append(new Integer(maxDatabaseConnections).toString()).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Max. Database Connections : ").append(e.getMessage()).append("',").toString();
            }

            try {
                String currentUserName = dma.getUserName();
                connectionInformation = new StringBuffer(connectionInformation).append("'Current User Name         : ").append(currentUserName).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Current User Name         : ").append(e.getMessage()).append("',").toString();
            }
 
            try{
                String databaseURL = dma.getURL();
                connectionInformation = new StringBuffer(connectionInformation).append("'Database URL              : ").append(databaseURL).append("',").toString();
            }
            catch(SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Database URL              : ").append(e.getMessage()).append("',").toString();
            }

            try{
                boolean autoCommitTransactions = conn.getAutoCommit();
                // The auto-commit field is last and so has no trailing comma.
                if (autoCommitTransactions == true)
                   connectionInformation = new StringBuffer(connectionInformation).append("'Auto Commit Transactions  : True'").toString();
                else
                   connectionInformation = new StringBuffer(connectionInformation).append("'Auto Commit Transactions  : False'").toString();
            }
            catch (SQLException e) {
                connectionInformation = new StringBuffer(connectionInformation).append("'Auto Commit Transactions  : ").append(e.getMessage()).append("'").toString();
            }

            // Remove any newlines from the string
            if (connectionInformation.indexOf('\n') != -1) {
              String tempConnectionInformation= "";         
              connectionInformation = connectionInformation.replace('\n', ' ');
            }

            // Remove any carriage returns from the string
            if (connectionInformation.indexOf('\r') != -1) {
              String tempConnectionInformation= "";         
              connectionInformation = connectionInformation.replace('\r', ' ');
            }
        } catch(SQLException e) {
           connectionInformation = new StringBuffer(connectionInformation).append("'Cannot Ping the Database Connection'").toString();
        } 
      } else {
          // A null connection produces the same text as a failed getMetaData.
          connectionInformation = new StringBuffer(connectionInformation).append("'Cannot Ping the Database Connection'").toString();
      }
      
      return connectionInformation;
    }
    
    // This will set the number of seconds the driver waits for a statement to execute
    public int queryTimeOut( Statement stmt, int seconds) {
        int newTime;
        try {
            // The timeout is read back to report what the driver kept; -1 marks failure and cannot
            // be confused with 0, which means no limit.
            stmt.setQueryTimeout(seconds);
            newTime = stmt.getQueryTimeout();
        } catch (SQLException e) {
             newTime = -1;
        }
        return newTime;
    }

    // This returns the number of seconds the driver waits for a statement to execute.
    // A value of 0 means that there is not limit
    public int queryTimeOut( Statement stmt) {
        int timeOutDuration;
        try {
            timeOutDuration = stmt.getQueryTimeout();
        } catch (SQLException e) {
            timeOutDuration = -1;
        }
        return timeOutDuration;
    }

    /**
     * Calls getQueryTimeout only to capture a failure message, returning "" if the call succeeds;
     * it pairs with the -1 from queryTimeOut.
     */
    public String queryErrorMessage(Statement stmt) {
        String errorMessage = "";

        try {
            int timeOutConnection = stmt.getQueryTimeout();
        } catch (SQLException e) {
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    /**
     * Runs databaseSQL again as a query only to obtain the driver's error text, returning "" when
     * the query succeeds.
     */
    public String statementErrorMessage(Statement stmt) {
        ResultSet r = null;
        String errorMessage = "";

        try {
            r = stmt.executeQuery(databaseSQL);
        } catch(SQLException e) {
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    /**
     * Returns "Cursor closed" on success or the driver's message on failure; any ResultSet from
     * stmt is closed along with it.
     */
    public String closeSqlStatement(Statement stmt) {
        String closeMessage = "";
        try {
            stmt.close();
            closeMessage = "Cursor closed";
        } catch (SQLException e) {
            closeMessage = e.getMessage();
        }
        return closeMessage;
    }
}
