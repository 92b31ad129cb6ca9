package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * <p>This class contains the implementation and logic for database
 * statements. It has logic for executing SQL select and non-select
 * statements
 *
 * <p>Title:  DatabaseStatement</p>
 *
 * <p>Description: Designed specifically for use with MATLAB, this class contains
 * the implementation and logic for database statements.
 * It has logic for executing SQL statements and returning results.</p>
 */
public class DatabaseStatement implements AutoConvertStringToMatlabChar {

    /** Reference to database connection object */
    private Connection jdbcConnectionObj = null;

    /** Reference to the JDBC statement object */
    private Statement jdbcStatementObj = null;

    /** Reference to the JDBC prepared statement object. */
    private PreparedStatement jdbcPreparedStatementObj = null;

    /**
     * Default Constructor
     */
    public DatabaseStatement() {
        // Every reference stays null, so the statement methods return their empty values: null, 0
        // or -1111.
        super();
        jdbcConnectionObj     = null;
        jdbcStatementObj      = null;
    }

    /**
     * Constructor
     *
     * @param jdbcConnectionObj Connection reference
     * @param jdbcStatementObj Statement reference to associate
     */
    public DatabaseStatement(Connection jdbcConnectionObj,
                             Statement jdbcStatementObj) {
        super();
        this.jdbcConnectionObj     = jdbcConnectionObj;
        this.jdbcStatementObj      = jdbcStatementObj;
    }

    /**
     * Constructor
     *
     * @param jdbcConnectionObj Connection reference
     * @param jdbcPreparedStatementObj PreparedStatement reference to associate
     */
    public DatabaseStatement(Connection jdbcConnectionObj,
                             PreparedStatement jdbcPreparedStatementObj) {
        super();
        this.jdbcConnectionObj     = jdbcConnectionObj;
        this.jdbcPreparedStatementObj = jdbcPreparedStatementObj;
    }

    /** Used for logging SQL errors that occur while executing statements */
    private String errorExecutingStatement = null;

    /**
     * Return the error to caller if/when it occurs while executing a statement
     *
     * @return String containing SQL error message
     */
    public String getErrorExecutingStatement() {
        // Set only by a failed execute, getGeneratedKeys or insert, and never cleared, so after a
        // later success it still holds the earlier message.
        return errorExecutingStatement;
    }

    /**
     * This method retrieves the jdbc connection object
     *
     * @return Connection reference containing JDBC connection object
     */
    public Connection getjdbcConnectionObject() {
        return jdbcConnectionObj;
    }

    /**
     * This method retrieves the jdbc statemnt object
     *
     * @return Statement reference containing jdbc statement object
     */
    public Statement getjdbcStatementObj() {
        return jdbcStatementObj;
    }

    /**
     * This method sets the jdbc Statement Object
     *
     * @param tempStatement Statement object
     */
    public void setjdbcStatementObj(Statement tempStatement) {
        // A null argument is ignored and the current statement is kept.
        if (tempStatement != null) {
            jdbcStatementObj = tempStatement;
        }
        return;
    }

    /**
     * This method sets the maximum number of rows
     *
     * @param maxRows Maximum number of rows
     */
    public void setMaxRows(int maxRows) {
        // Values of zero or less are ignored, and a driver exception is discarded, so the previous
        // setting stays in force.
        if (jdbcStatementObj != null && maxRows > 0) {
            try {
                jdbcStatementObj.setMaxRows(maxRows);
            }catch (Exception e) {
            }
        }
        return;
    }

    /**
     * This method gets the maximum number of rows
     *
     * @return int Max rows
     */
    public int getMaxRows() {
        // A missing statement or a driver error also gives 0, the same value JDBC uses for "no
        // limit", so callers cannot tell these apart.
        if (jdbcStatementObj == null) {
            return 0;
        }
        try {
            return jdbcStatementObj.getMaxRows();
        }catch (Exception e) {
            return 0;
        }
    }

    /**
     * This method sets the query timeout value
     *
     * @param queryTimeout Query timeout value
     */
    public void setQueryTimeout(int queryTimeout) {
        // Values of zero or less are ignored, and a driver exception is discarded.
        if (jdbcStatementObj != null && queryTimeout > 0) {
            try {
                jdbcStatementObj.setQueryTimeout(queryTimeout);
            } catch (Exception e) {
            }
        }
        return;
    }

    /**
     * This method gets the query timeout value
     *
     * @return int Query timeout
     */
    public int getQueryTimeout() {
        if (jdbcStatementObj == null) {
            return 0;
        }
        try {
            return jdbcStatementObj.getQueryTimeout();
        }catch (Exception e) {
            return 0;
        }
    }

    /**
     * This method sets the fetch size value
     *
     * @param fetchSize Fetch size value
     */
    public void setFetchSize(int fetchSize) {
        // Values of zero or less are ignored, and a driver exception is discarded.
        if (jdbcStatementObj != null && fetchSize > 0) {
            try {
                jdbcStatementObj.setFetchSize(fetchSize);
            } catch (Exception e) {
            }
        }
        return;
    }

    /**
     * This method gets the fetch size value
     *
     * @return int fetch size
     */
    public int getFetchSize() {
        if (jdbcStatementObj == null) {
            return 0;
        }
        try {
            return jdbcStatementObj.getFetchSize();
        }catch (Exception e) {
            return 0;
        }
    }


    /**
     * This method executes a SQL select statement and retrieves
     * the associated ResultSet for the statement
     *
     * @param executeStr Select SQL statement to execute
     * @return DatabaseResultset object
     */
    public DatabaseResultset executeSelectStatement(String executeStr) {
        // This early return records no error message, so a caller sees null with the message from
        // any earlier failure.
        if (executeStr == null || jdbcStatementObj == null) {
            return null;
        }

        ResultSet jdbcResultSetObj;

        try {
            jdbcResultSetObj = jdbcStatementObj.executeQuery(executeStr);
            // The wrapper gets the statement as well as the result set.
            return new DatabaseResultset(jdbcStatementObj, jdbcResultSetObj);
        }catch (SQLException e) {
            errorExecutingStatement = e.getMessage();
        } //catch

        return null;
    } //end of executeSelectStatement

    /**
     * This method executes a SQL not-select statement.
     *
     * @param executeStr Non-select SQL statement to execute
     * @return int The number or rows affected
     */
    public int executeNonSelectStatement(String executeStr) {
        // -1111 means nothing was run because the SQL or the statement was null; -5555 means the
        // driver threw, and its message is kept in errorExecutingStatement.
        int result = -1111;

        if (executeStr == null || jdbcStatementObj == null) {
            return result;
        }

        try {
            result = jdbcStatementObj.executeUpdate(executeStr);
        }catch (SQLException e) {
            errorExecutingStatement = e.getMessage();
            result = -5555;
        } //catch

        return result;
    } //end of executeNonSelectStatement

    /**
     * This method retrieves generated keys after executing a SQL insert statement
     *
     * @return DatabaseResultset object
     */
    public DatabaseResultset getGeneratedKeys() {
        // Keys are read from the prepared statement, not from jdbcStatementObj, so this object
        // must have been built with the PreparedStatement constructor.
        ResultSet jdbcResultSetObj;

        try {
            jdbcResultSetObj = jdbcPreparedStatementObj.getGeneratedKeys();
        }catch (SQLException e) {
            errorExecutingStatement = e.getMessage();
            return null;
        }
        return new DatabaseResultset(jdbcPreparedStatementObj, jdbcResultSetObj);
    } //end of getGeneratedKeys


    /**
     * This method closes the statement and prepared statement held by
     * this object.
     */
    public void closeStatement() {
        // Close errors are discarded and never recorded in errorExecutingStatement.
        try {
            if (jdbcStatementObj != null) {
                jdbcStatementObj.close();
            }
            if (jdbcPreparedStatementObj != null) {
                jdbcPreparedStatementObj.close();
            }
        }catch (Exception e) {
        }

        return;
    }

    /**
     * Execute a SQL insert statement
     *
     * @param numCols Number of columns
     * @param numRows Number of rows
     * @param colInTypes Data type arrays representing types in Java terms
     * @param rowData Data for each record to insert
     *
     * @return update counts, or null on error
     */
    public int[] insert(int numCols, int numRows, int[] colInTypes,
                        Object[][] rowData) {
        // Defaults to batch mode, so every row is executed.
        return insert(numCols, numRows, colInTypes, rowData, true);
    }

    /**
     * Execute a SQL insert statement
     *
     * @param numCols Number of columns
     * @param numRows Number of rows
     * @param colInTypes Data type arrays representing types in Java terms
     * @param rowData Data for each record to insert
     * @param batch Whether to add the rows to a batch and execute it
     *
     * @return update counts, or null on error
     */
    public int[] insert(int numCols, int numRows, int[] colInTypes,
                        Object[][] rowData, boolean batch) {
                            
        Date sqlDate = new java.sql.Date(0);
        Time sqlTime = new java.sql.Time(0);
        Timestamp sqlTimestamp = new java.sql.Timestamp(0);
        Object obj = null;
        int[] counts = batch ? null : new int[numRows];
    
        try {
            
            // rowData is indexed [row][column], colInTypes holds one java.sql.Types code per
            // column, and parameter j + 1 is used because JDBC parameters start at 1. Numeric
            // columns must hold a Double, and NaN is sent as SQL NULL.
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    switch (colInTypes[j]) {
                    case Types.DOUBLE: // 8
                    case Types.FLOAT: // 6
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            jdbcPreparedStatementObj.setDouble(j + 1,
                                    ((Double) rowData[i][j]).doubleValue());
                        }
                        break;
                    case Types.TINYINT: // -6
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // byteValue truncates and then wraps: 2.9 gives 2, and 300.0 gives 44.
                            jdbcPreparedStatementObj.setByte(j + 1,
                                    ((Double) rowData[i][j]).byteValue());
                        }
                        break;
                    case Types.BIGINT: // -5
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // longValue truncates toward zero, so -2.7 gives -2.
                            jdbcPreparedStatementObj.setLong(j + 1,
                                    ((Double) rowData[i][j]).longValue());
                        }
                        break;
                    case Types.REAL: // 7
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // The value is narrowed to float precision before it is sent.
                            jdbcPreparedStatementObj.setFloat(j + 1,
                                    ((Double) rowData[i][j]).floatValue());
                        }
                        break;
                    case Types.DECIMAL: // 3
                    case Types.NUMERIC: // 2
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // DECIMAL and NUMERIC are sent as a double, so the value carries only
                            // double precision.
                            jdbcPreparedStatementObj.setDouble(j + 1,
                                    ((Double) rowData[i][j]).doubleValue());
                        }
                        break;
                    case Types.INTEGER: // 4
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // intValue truncates, and values outside the int range saturate, so
                            // 3e10 gives Integer.MAX_VALUE.
                            jdbcPreparedStatementObj.setInt(j + 1,
                                    ((Double) rowData[i][j]).intValue());
                        }
                        break;
                    case Types.SMALLINT: // 5
                        if (((Double) rowData[i][j]).isNaN()) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // shortValue truncates and then wraps: 40000.0 gives -25536.
                            jdbcPreparedStatementObj.setShort(j + 1,
                                    ((Double) rowData[i][j]).shortValue());
                        }
                        break;
                    case Types.CHAR: // 1
                    case Types.VARCHAR: // 12
                    case Types.LONGVARCHAR: // -1
                    case Types.LONGNVARCHAR: // -16
                    case Types.NCHAR:
                    case Types.NVARCHAR:
                    case Types.ROWID: // -8
                    // Code -10 is also treated as text. Text columns test for null rather than
                    // NaN, and any non-null object is sent through toString.
                    case -10:
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            jdbcPreparedStatementObj.setString(j + 1,
                                    rowData[i][j].toString());
                        }
                        break;
                    case Types.DATE: // 91
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // Date.valueOf accepts only yyyy-[m]m-[d]d text, for example
                            // 2020-01-05. Any other format throws IllegalArgumentException, which
                            // the outer catch turns into a null result for the whole insert.
                            java.sql.Date sqlDate2 = java.sql.Date.valueOf(rowData[i][j].toString());
                            jdbcPreparedStatementObj.setDate(j + 1, sqlDate2);
                        }                       
                        break;  
                    case Types.TIME: // 92
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // Time.valueOf accepts only hh:mm:ss text.
                            java.sql.Time sqlTime2 = java.sql.Time.valueOf(rowData[i][j].toString());
                            jdbcPreparedStatementObj.setTime(j + 1, sqlTime2);
                        }
                        break;
                    case Types.TIMESTAMP: // 93
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss with an optional
                            // fraction.
                            java.sql.Timestamp sqlTimestamp2 = 
                                java.sql.Timestamp.valueOf(rowData[i][j].toString());
                            jdbcPreparedStatementObj.setTimestamp(j + 1, sqlTimestamp2);
                        }                        
                        break;
                    case Types.BLOB: // 2004
                        // For Oracle, where the product name is compared ignoring case, the object
                        // is Java-serialized and sent as bytes. Other databases get it through
                        // setObject. The product name is looked up again for every non-null BLOB
                        // cell.
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else if (jdbcConnectionObj.getMetaData()
                                .getDatabaseProductName()
                                .equalsIgnoreCase("Oracle")) {
                            // For Oracle, serialize the java object to a byte
                            // array and insert this array into the database.
                                                        
                            ByteArrayOutputStream bos = null;
                            ObjectOutputStream oos = null;
                            try {
                                bos = new ByteArrayOutputStream();
                                oos = new ObjectOutputStream(bos); 
                                oos.writeObject(rowData[i][j]);
                                oos.flush();
                                byte [] array = bos.toByteArray();
                                jdbcPreparedStatementObj.setBytes(j + 1, array);
                            } catch (Exception e) {
                                // A value that cannot be serialized is stored as NULL, and the row
                                // is still inserted.
                                jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                            } finally {
                                // An exception from close here goes to the outer catch and ends
                                // the insert.
                                if (oos != null) {
                                    oos.close();
                                }
                                if (bos != null) {
                                    bos.close();
                                }
                            }
                        } else {
                            // Other databases take the object directly.
                            jdbcPreparedStatementObj.setObject(j + 1,
                                    rowData[i][j], colInTypes[j]);
                        }
                        break;
                    default:
                        if (rowData[i][j] == null) {
                            jdbcPreparedStatementObj.setNull(j + 1, colInTypes[j]);
                        } else {
                            jdbcPreparedStatementObj.setObject(j + 1,
                                    rowData[i][j], colInTypes[j]);
                        }                        
                        break;
                    }
                }
                
                // With batch off, each row is executed as soon as its parameters are bound.
                if (batch) {
                    jdbcPreparedStatementObj.addBatch();
                } else {
                    jdbcPreparedStatementObj.execute();
                    counts[i] = jdbcPreparedStatementObj.getUpdateCount();
                }
            }
            
            if (batch) {
                // Returns one update count per batched row, in row order.
                return jdbcPreparedStatementObj.executeBatch();
            } else {
                // One driver update count per row, in row order.
                return counts;
            }

        } catch (Exception e) {
            // A ClassCastException from a non-Double numeric cell, a date parse failure or a
            // driver error stops the loop. Rows already added to the batch are cleared without
            // being executed, and null is returned.
            errorExecutingStatement = e.getMessage();
            if (batch) {
                try {
                    jdbcPreparedStatementObj.clearBatch();
                } catch (Exception clearError) {
                }
            }
        }
        return null;
    }

} //end of class
