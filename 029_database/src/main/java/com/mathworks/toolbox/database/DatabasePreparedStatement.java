package com.mathworks.toolbox.database;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <b>DatabasePreparedStatement</b> This class creates a 
 * PreparedStatement object for sending SQL statements to 
 * the database. The JDBC connection is obtained from the 
 * supplied DatabaseConnection object.
 * 
 */
public class DatabasePreparedStatement {
    /**
     * Stays null when prepareStatement throws in the constructor. executeSelectStatement and
     * executeNonSelectStatement check for this, and the constructor's error text is then held in
     * errorMessage.
     */
    private PreparedStatement preparedStatement;
    /**
     * Holds the message of the most recent failure from any method here. A later successful call
     * does not clear it, so a non-null value may describe an earlier call.
     */
    private String errorMessage = null;

    public DatabasePreparedStatement(DatabaseConnection connectionObject, String SQLStatement) {
        preparedStatement = null;
        /*
	 * Create a PreparedStatement object using the 
	 * database connection object and the SQL specified. 
	 * The default values for resultSetType and 
	 * resultSetConcurrency are used so that the result 
	 * set is forward-only -- it has a cursor that moves forward 
	 * only from before the first row to after the last row -- and it is
	 * read-only -- it can not be updated.
         */
        try {
            preparedStatement = 
		    connectionObject.getDatabaseConnection().prepareStatement(SQLStatement);
        } catch (SQLException sqle) {
            // The exception is not rethrown. Callers find out that construction failed through
            // getErrorMessage or through the null checks in the execute methods.
            errorMessage = sqle.getMessage();
        }
    }
    
    /**
     *  Execute SELECT statements involving JDBC PreparedStatement
     * 
     * @return ResultSet This object wraps the result set returned from a select statement.
     */
    public DatabaseResultset executeSelectStatement() {
        if (preparedStatement == null) {
			return null;
		}
        
        try {
            ResultSet resultset = preparedStatement.executeQuery();
            return new DatabaseResultset(resultset);
        } catch (SQLException e) {
            errorMessage = e.getMessage();
            return null;
        }
    }

    /**
     *  Execute non-SELECT SQL statement using PreparedStatement. 
     * 
     * @return ResultCode and indicates the result of the statement executed. And return the row count for INSERT, 
     * UPDATE or DELETE statements. If no rows are affected, 0 is returned.
     */
    public int executeNonSelectStatement() {
        if (preparedStatement == null) {
			// -1111 means no statement was prepared. It differs from -5555 below and from any row
			// count, which is zero or more.
			return -1111;
                }
        // This value is returned unchanged when executeUpdate throws. So -5555 means the statement
        // ran and failed, and errorMessage then gives the reason.
        int resultCode = -5555;

        try {
            resultCode = preparedStatement.executeUpdate();
        } catch (SQLException sqle) {
            errorMessage = sqle.getMessage();
        }
        return resultCode;
    }

    /**
     * Get the SQLException message associated with the connection error
     * 
     * @return String This will contain the error message describing the exception that occurred during connection
     * @see java.sql.SQLException
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the same field as getErrorMessage. Both report the last failure of any kind, not
     * only one from execution.
     */
    public String getErrorExecutingStatement() {
        return errorMessage;
    }
    
    public PreparedStatement getjdbcPreparedStatement() {
		return preparedStatement;
	}
    
    public DatabaseResultsetMetaData getMetaData() {
		DatabaseResultsetMetaData metadataObj = null;
		metadataObj = new DatabaseResultsetMetaData(preparedStatement);
		return metadataObj;
	}

    /** 
     * Execute SQL query using JDBC PreparedStatement object
     *
     *  @return ResultSet Returns the ResultSet object that was returned by the executed query
     */
    public DatabaseResultset executeQuery() {
        DatabaseResultset resultset = null;
        try {
            ResultSet jdbcresultset = preparedStatement.executeQuery();
            resultset = new DatabaseResultset(jdbcresultset);
        } catch(SQLException e) {
            errorMessage = e.getMessage(); 
        }
        return resultset;
    }
    
    /** 
     * <b>clearParameters</b>   -- This method clears the current parameter values 
     immediately.
     * <P>In general, parameter values remain in force for repeated use of a 
     * statement. Setting a parameter value automatically clears its 
     * previous value.  However, in some cases it is useful to immediately 
     * release the resources used by the current parameter values; this can 
     * be done by calling clearParameters().
     */
    public void clearParameters(){
        try {
            preparedStatement.clearParameters();
        } catch (SQLException e) {
            errorMessage = e.getMessage();
        }
    
    }
    
    
     /** 
     * <b>executeUpdate</b>  - Run the pre-compiled SQL statement and will return the row count for SQL Data Manipulation 
     Language (DML) statements
     * <P>This can be used to execute any non-query statement
      * @return int Either the row count for SQL Data Manipulation Language (DML) statements or 0 for SQL statements that return nothing
     */
    public int executeUpdate() {
        // Same -5555 failure marker as executeNonSelectStatement, so callers can test either
        // method's result the same way.
        int update = -5555;
        try {
            update = preparedStatement.executeUpdate();
        } catch (SQLException e) {
            errorMessage = e.getMessage();
        }
        return update;
    }
    
    /** 
     * <b>getParameterMetaData</b>  - Gets a ParameterMetaData object that contains information about the
     * number, types and properties of this PreparedStatement object's parameters.
     */
    public ParameterMetaData getParameterMetaData() {
        try {
                    return preparedStatement.getParameterMetaData();
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                return null;

    }
    
    /** 
     * <b>getParameterCount</b>  - Gets the number of parameters contained in this PreparedStatement object.
     * 
     * @return Number of parameters in prepared statement object. 
     */
    public int getParameterCount(){
        try {
                    return preparedStatement.getParameterMetaData().getParameterCount();
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                // -1 cannot be a real parameter count, so it marks a failure to read the parameter
                // metadata.
                return -1;
    }

     /**
    * getParameterType - Retrieves the designated parameter's SQL type.
     *
    * @param param the first parameter is 1, the second is 2, ...
    * @return SQL type, or -1 when a database access error occurs
    *
    * @see Types
    */
    public int getParameterType(int param){
        try {
                        
                    return preparedStatement.getParameterMetaData().getParameterType(param);
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                return -1;
    }
    
    /**
     * <b>getParameterClassName</b>  - Retrieves the fully-qualified name of the Java class to which the specified
     * parameter is an instance.
     * @return Java class name, or null when a database access error occurs
    */
    public String getParameterClassName(int param){
        try {
                    return preparedStatement.getParameterMetaData().getParameterClassName(param);
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                return null;
    }
    
    /**
     * <b>getParameterTypeName</b> - Retrieves the designated parameter's database-specific type name.
     */
    public String getParameterTypeName(int param){
        try {
                    return preparedStatement.getParameterMetaData().getParameterTypeName(param);
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                return null;
    }
    
    /**
     * <b>getParameterIsSigned</b> - Retrieves whether values for the designated parameter can be signed numbers.
     
     */
     public boolean getParameterIsSigned(int param){
         try {
                    return preparedStatement.getParameterMetaData().isSigned(param);
                }
                catch (SQLException sqle) {
                    errorMessage = sqle.getMessage();
                }
                // False is also the answer for an unsigned parameter, so a false result alone does
                // not show whether the lookup failed.
                return false;
    }
     
    /**
     * <b>getParameterMode</b> - Retrieve the designated parameter's mode.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * @return mode of the parameter, one of the following:
     * "In", "InOut", "Out", "Unknown"
     */
    public String getParameterMode(int param){
        int parameterMode= -1;
        try {
                    parameterMode= preparedStatement.getParameterMetaData().getParameterMode(param);
        }
        catch (SQLException sqle) {
            errorMessage = sqle.getMessage();
            // A failed metadata lookup returns here before the switch, so the -1 set above never
            // reaches it.
            return "Unknown";
        }

        // values of ParameterMetaData.parameterModeIn, parameterModeInOut and parameterModeOut
        switch (parameterMode) {
            case 1:
                return "In";
            case 2:
                return "InOut";
            case 4:
                return "Out";
            // Any other code, including ParameterMetaData.parameterModeUnknown (0), falls through
            // to "Unknown", the same answer as a failed lookup.
            default:
        }
        return "Unknown";
    }
    
    /**
     * <b>bindParamValues</b>   Method to bind select statement parameter values
     * @param argIndex JDBC parameter number(s) within the parameterized select 
     * statement, starting with "1" for the first parameter.
     * @param argType JDBC parameter type(s) within the parameterized select statement,
     *  e.g. Java.sql.Types.CHAR.
     * @param obj Value to be assigned to JDBC binding parameter.
     */
    public void bindParamValues(int argIndex, int argType, Object obj) {
        
        String string = null;
        
        // These three instances are used only to reach the static valueOf methods, so the value
        // they hold never reaches the statement.
        java.sql.Date sqlDate = new java.sql.Date(0);
        java.sql.Time sqlTime = new java.sql.Time(0);
        java.sql.Timestamp sqlTimeStamp = new java.sql.Timestamp(0);
        
        // Exception rather than SQLException is caught because the casts to Double, a null obj in
        // the numeric cases, and badly formed date or time text all throw unchecked exceptions.
        // Each of these ends with its message in errorMessage and no value bound by this call.
        try { 
            switch (argType) {              
                // The numeric types expect obj to be a Double, and NaN asks for SQL NULL. A null
                // obj would fail at isNaN() and end in the catch below.
                case Types.DECIMAL:
                case Types.NUMERIC:
                case Types.DOUBLE:
                case Types.FLOAT:
                    if (((Double)obj).isNaN()) {
                            preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    // DECIMAL and NUMERIC also go through setDouble, so their
                                    // values are limited to double precision.
                                    preparedStatement.setDouble(argIndex, 
                                                  ((Double)obj).doubleValue());
                                   }
                    break;
                case Types.REAL:
                    if (((Double)obj).isNaN()) {
                                    preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    /* float conversion is a narrowing operation
                                     * which may result in a different value for
                                     * obj. */
                                    preparedStatement.setFloat(argIndex, 
                                                  ((Double)obj).floatValue());
                                   }
                    break;
                case Types.BIGINT:
                     if (((Double)obj).isNaN()) {
                                    preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    // longValue truncates toward zero and saturates: 2.9 binds as
                                    // 2, -2.9 as -2, and 1e20 as Long.MAX_VALUE.
                                    preparedStatement.setLong(argIndex, 
                                                  ((Double)obj).longValue());
                                   }
                    break;
                case Types.INTEGER:
                     if (((Double)obj).isNaN()) {
                                    preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    // intValue truncates toward zero and saturates at the int
                                    // range: 3e10 binds as 2147483647.
                                    preparedStatement.setInt(argIndex, 
                                                  ((Double)obj).intValue());
                                   }
                    break;
                case Types.SMALLINT:
                     if (((Double)obj).isNaN()) {
                                    preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    // shortValue narrows through int and wraps instead of
                                    // saturating: 40000.0 binds as -25536.
                                    preparedStatement.setShort(argIndex, 
                                                  ((Double)obj).shortValue());
                                   }
                    break;
                case Types.TINYINT:
                     if (((Double)obj).isNaN()) {
                                    preparedStatement.setNull(argIndex, argType);
                    }       else    {
                                    // byteValue wraps the same way: 200.0 binds as -56.
                                    preparedStatement.setByte(argIndex, 
                                                  ((Double)obj).byteValue());
                                   }
                    break;
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.ROWID:
                case -10:
                    if (obj == null) {
                        preparedStatement.setNull(argIndex, argType);
                    }
                    else {              
                          // Any object is accepted and bound as its toString() text, so a number
                          // arrives in its printed form.
                          preparedStatement.setString(argIndex, obj.toString());
                    }
                    break;
                case Types.DATE:
                    if (obj == null) {
                        preparedStatement.setNull(argIndex, argType);
                    }
                    else {              
                          string = obj.toString();
                          // obj's text must be in the yyyy-[m]m-[d]d form that Date.valueOf
                          // parses. Other text throws IllegalArgumentException, which the catch
                          // below records.
                          preparedStatement.setDate(argIndex, 
                                                    sqlDate.valueOf(string));
                    }
                    break;
                case Types.TIME:
                    if (obj == null) {
                        preparedStatement.setNull(argIndex, argType);
                    }
                    else {              
                          string = obj.toString();
                          // Time.valueOf needs hh:mm:ss text and rejects any other form.
                          preparedStatement.setTime(argIndex, 
                                                    sqlTime.valueOf(string));
                    }
                    break;
                case Types.TIMESTAMP:
                    if (obj == null) {
                        preparedStatement.setNull(argIndex, argType);
                    }
                    else {              
                          string = obj.toString();
                          // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss, optionally followed
                          // by fractional seconds.
                          preparedStatement.setTimestamp(argIndex, 
                                                  sqlTimeStamp.valueOf(string));
                    }
                    break;
                default:
                    /* Other unsupported data types. How this case is handled 
                    * depends on the underlying driver and the type(s) to be 
                    * supported. */
                    if (obj==null) {
                        preparedStatement.setNull(argIndex, argType);
                    }
                    else {              
                          // argType is passed on as the target SQL type, so converting obj is left
                          // to the driver.
                          preparedStatement.setObject(argIndex, obj, argType);
                    }

                   break;
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
    }

    public void close() {
        try {
            // preparedStatement is reset to null only when close throws. After a successful close,
            // the closed statement stays referenced.
            preparedStatement.close();
        } catch (Exception e) {
            preparedStatement=null;
        }
    }
    
    public void setMaxRows(int maxRowCount) {
        try {
            // Failures are not rethrown. Their message is kept in errorMessage.
            preparedStatement.setMaxRows(maxRowCount);
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }

    }

}
