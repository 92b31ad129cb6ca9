/*
 * Wraps a JDBC result set and copies its rows into one typed list per column, so that each column
 * can be fetched as a primitive or String array. The constructors read the column types, names and
 * signedness from the result set metadata once. The setters may replace these with arrays of
 * matching length. readData then uses them to pick each column's list class and the getter used
 * for every cell. readData must run before any get...DataList or getNullRows call, because those
 * read the arrays it builds; before that they are null and the getters throw. A null cell becomes
 * a placeholder value in its column list, and its 1-based row number goes into that column's
 * nullRows list.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.toolbox.database.utilities.booleanArrayList;
import com.mathworks.toolbox.database.utilities.byteArrayList;
import com.mathworks.toolbox.database.utilities.doubleArrayList;
import com.mathworks.toolbox.database.utilities.floatArrayList;
import com.mathworks.toolbox.database.utilities.intArrayList;
import com.mathworks.toolbox.database.utilities.longArrayList;
import com.mathworks.toolbox.database.utilities.shortArrayList;
import com.mathworks.toolbox.database.utilities.stringArrayList;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * <b>DatabaseResultset</b> holds the data read from a JDBC result set
 * 
 */
public class DatabaseResultset implements AutoConvertStringToMatlabChar {
    private ResultSet   jdbcResultsetObj = null;
    /**
     * Set only by the two-argument constructor; it stays null when the one-argument constructor is
     * used, so getjdbcStatement then returns null.
     */
    private Statement   jdbcStatementObj = null;
    /**
     * Written only when readData catches an exception; it holds that exception's message and is
     * null otherwise.
     */
    private String      errorFetchingResultset = null;
    // contains the data returned from calling readData
    private Object[]    dataReturn;
    // contains indices of null elements for each column of the
    // resultset when it is fetched using readData
    private doubleArrayList[] nullRows;
    
    /**
     * Incremented once per row that readData advances to, before the row's cells are read, so the
     * row numbers stored in nullRows start at 1.
     */
    private double         totalRowsFetched = 0;
    // contains the values for column types and names for all the columns
    private int[] selectedColumnTypes;
    private String[] selectedColumnNames;
    
    /**
     * One flag per column, where slot 0 holds column 1. For TINYINT, SMALLINT, INTEGER and BIGINT
     * columns it chooses between a narrow signed list and a double list.
     */
    private boolean[] isSigned;
    
    /**
     * 
     * DatabaseResultset
     * 
     * constructor that initializes this object with the jdbc statement and corresponding resultset.
     * Retrieves and stores the column types and column names for all the columns in the resultset
     * 
     * @param jdbcStatementObj  an object that represents the jdbcStatement
     * @param jdbcResultsetObj an object that represents the jdbcResultset
     */
    public DatabaseResultset(Statement jdbcStatementObj, java.sql.ResultSet jdbcResultsetObj){
        
        // When either argument is null, both fields and all metadata arrays stay null. A later
        // readData then fails inside its try block and returns -1.
        if((jdbcStatementObj == null) || (jdbcResultsetObj == null)) {
            this.jdbcStatementObj = null;
            this.jdbcResultsetObj = null;
            return;
        }
        
        this.jdbcStatementObj = jdbcStatementObj;
        this.jdbcResultsetObj = jdbcResultsetObj;
        // Column types, names and signedness are read from metadata only here; after construction
        // they change only through the setters.
        DatabaseResultsetMetaData resultsetMetaDataObj = getResultsetMetaData();
        selectedColumnTypes = resultsetMetaDataObj.getAllColumnTypes();
        selectedColumnNames = resultsetMetaDataObj.getAllColumnNames();
        int columnCount = resultsetMetaDataObj.getColumnCount();
        isSigned = new boolean[columnCount];
        
        // JDBC column numbers are 1-based, so slot i holds the flag for column i+1.
        for(int i=0;i<columnCount;i++) 
            isSigned[i] = resultsetMetaDataObj.isSigned(i+1);
    }
    
    /**
     * 
     * DatabaseResultset
     * 
     * constructor that initializes this object with the corresponding jdbc resultset.
     * Retrieves and stores the column types and column names for all the columns in the resultset
     * 
     * @param jdbcResultsetObj an object that represents the jdbcResultset
     */
    public DatabaseResultset(java.sql.ResultSet jdbcResultsetObj){
        
        // The statement field is never set on this path, so getjdbcStatement returns null for
        // objects built this way.
        if(jdbcResultsetObj == null){
            this.jdbcResultsetObj = null;
            return;
        }
        
        this.jdbcResultsetObj = jdbcResultsetObj;
        DatabaseResultsetMetaData resultsetMetaDataObj = getResultsetMetaData();
        selectedColumnNames = resultsetMetaDataObj.getAllColumnNames();
        selectedColumnTypes = resultsetMetaDataObj.getAllColumnTypes();
        int columnCount = resultsetMetaDataObj.getColumnCount();
        isSigned = new boolean[columnCount];
        
        for(int i=0;i<columnCount;i++) 
            isSigned[i] = resultsetMetaDataObj.isSigned(i+1);
    }
    
    /**
     *  Obtain the jdbc resultset associated with the resultset
     * 
     * @return a resultset object
     */
    public ResultSet getjdbcResultset(){
        return jdbcResultsetObj;
    }
    
    /**
     *  Obtain the jdbc statement associated with the resultset
     *
     * @return a statement object
     */
    public Statement getjdbcStatement(){
        return jdbcStatementObj;
    }

    /**
     *  Report any errors while fetching the resultset
     *
     * @return error message - will be null if there is no error
     */
    public String getErrorFetchingResultset(){
        return errorFetchingResultset;
    }
    
    
    /**
     *  Obtain the resultsetmetadata associated with the resultset
     */
    public DatabaseResultsetMetaData getResultsetMetaData(){
        // Builds a new metadata wrapper on every call; readData and each setter call this rather
        // than keeping a shared instance.
        if(jdbcResultsetObj == null)
            return null;
        return (new DatabaseResultsetMetaData(jdbcResultsetObj));
    }
    
    /**
     * 
     * close the resultset
     * do nothing if the resulset is already closed
     */
    public void closeResultset(){
        // Every exception from close is swallowed, and errorFetchingResultset is left unchanged.
        try{
            jdbcResultsetObj.close();
        }catch(Exception e){
                //do nothing
        }
    }
        
    /**
     * 
     * set the isSigned array to the specified boolean array
     *
     * @param isSigned the boolean array that needs to be used for isSigned information
     */ 
    public void setIsSigned(boolean[] isSigned){
        // A null array, or one whose length differs from the result set's column count, is ignored
        // without any error. An accepted array is stored by reference, so later changes to it by
        // the caller affect readData.
        DatabaseResultsetMetaData resultsetMetaDataObj = getResultsetMetaData();
        if(isSigned == null)
            return;
        if(isSigned.length != resultsetMetaDataObj.getColumnCount())
            return;
        this.isSigned = isSigned;
    }
    
    /**
     * 
     * Set the column names in this resultset
     *
     * @param selectedColumnNames the list of column names
     */
    public void setSelectedColumnNames(String[] selectedColumnNames){
        
        // Follows the same rule as setIsSigned: a null array or a wrong length is ignored, and an
        // accepted array is kept by reference.
        DatabaseResultsetMetaData  rsMetaDataObj = getResultsetMetaData();
        
        if(selectedColumnNames == null)
            return;
        if(selectedColumnNames.length != rsMetaDataObj.getColumnCount())
            return;
        this.selectedColumnNames = selectedColumnNames;
    }

    public String[] getSelectedColumnNames(){
        return selectedColumnNames;
    }
    
    /**
     * 
     * Set the column types in this resultset
     *
     * @param selectedColumnTypes the list of column types
     */
    public void setSelectedColumnTypes(int[] selectedColumnTypes){
        
        // The types stored here decide which list class readData builds for each column, and
        // therefore which get...DataList method works for that column.
        DatabaseResultsetMetaData  rsMetaDataObj = getResultsetMetaData();
        if(selectedColumnTypes == null)
            return;
        if(selectedColumnTypes.length != rsMetaDataObj.getColumnCount())
            return ;
        this.selectedColumnTypes = selectedColumnTypes;
        
    }

    public int[] getSelectedColumnTypes(){
        return selectedColumnTypes;
    }
    
    /**
     * 
     * read all the data in the jdbc resultset, and store the result
     *
     * @param maxRows the maximum numbers of rows to return.  All rows are returned if the value is 0.
     *
     * @return the number of rows fetched
     */
    public int readData(int maxRows){
        // limit is maxRows. Because totalRowsReturned is incremented before it is compared, a
        // limit of 0 never matches and every row is read. With maxRows 2 and five rows, the loop
        // stops after the second row and returns 2.
        int totalRowsReturned = 0;
        int totalColumnsInResultSet = 0;
        
        int limit = maxRows;
        DatabaseResultsetMetaData tempObj = getResultsetMetaData();
        
        try {
         totalColumnsInResultSet = tempObj.getColumnCount();
        
         // Each call replaces the column lists and null-row lists, so data held from an earlier
         // readData call is dropped.
         dataReturn= new Object[totalColumnsInResultSet];
         nullRows = new doubleArrayList[totalColumnsInResultSet];
         //set the implementing object for each column depending on the data  
         //type within that column, and based on the number of rows specified.      
         // Assign the beginning limit for each column for the row that has 
         // a null data item.    
         for (int i=0; i<totalColumnsInResultSet; i++) {
             nullRows[i] = new doubleArrayList(limit);
             // This allocation switch and the per-row switch below must send each type code to the
             // same list class. If they disagree, the cast in the row loop throws
             // ClassCastException, which the catch turns into a return of -1.
             switch (selectedColumnTypes[i]) {
                case Types.BIT:      
                case Types.BOOLEAN:
                                dataReturn[i] = new booleanArrayList(limit);
                                break;
                case Types.CHAR:     
                case Types.LONGVARCHAR:       
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.ROWID:
                case 1003:
                                dataReturn[i] = new stringArrayList();
                                break;
                case Types.TINYINT:
                            // A signed column uses the matching primitive list. An unsigned one
                            // uses a double list, which can hold values beyond the signed range;
                            // for example, an unsigned INTEGER of 4000000000 exceeds 2147483647
                            // but fits a double exactly.
                            if( isSigned[i] ) 
                                dataReturn[i] = new byteArrayList(limit);
                            else
                                dataReturn[i] = new doubleArrayList(limit);
                                break;
                case Types.INTEGER:
                            if( isSigned[i] ) 
                                dataReturn[i] = new intArrayList(limit);
                            else
                                dataReturn[i] = new doubleArrayList(limit);
                                break;
                case Types.SMALLINT: 
                            if( isSigned[i] ) 
                                dataReturn[i] = new shortArrayList(limit);
                            else
                                dataReturn[i] = new doubleArrayList(limit);
                                break;
                case Types.BIGINT:   
                            if( isSigned[i] ) 
                                dataReturn[i] = new longArrayList(limit);
                            else
                                dataReturn[i] = new doubleArrayList(limit);
                                break;
                // FLOAT and REAL both go to a float list, so FLOAT values are read with getFloat
                // in the row loop.
                case Types.FLOAT:
                case Types.REAL:     
                                dataReturn[i] = new floatArrayList(limit);
                                break;     
                case Types.DECIMAL:
                case Types.NUMERIC:  
                case Types.DOUBLE:  
                                dataReturn[i] = new doubleArrayList(limit);
                                break;
                // Date and time columns are kept as text, taken from each value's toString in the
                // row loop.
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                             dataReturn[i] = new stringArrayList();
                                break;
                // Binary, OTHER and ARRAY columns, and any type not listed, are collected as plain
                // Objects in an ArrayList.
                case Types.BINARY: 
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.OTHER:
                case Types.ARRAY:
                dataReturn[i] = new ArrayList<Object>();
                break;
                default:
                          dataReturn[i] = new ArrayList<Object>();
                          break;     
             }
         }
         // Cycle through each row of the result set, selecting the correct
         // data items.  
         // If a given data item is null, a placeholder value is stored and
         // the row number is recorded in nullRows for that column.


             while (jdbcResultsetObj.next()) {
                 // The count goes up before the columns are read, so a null in the third row
                 // records 3.0 in nullRows.
                 totalRowsFetched++;
                 for (int i=0; i<totalColumnsInResultSet; i++ ) {
                     switch(selectedColumnTypes[i]) {
                         case 1:
                         case 12:
                          case Types.LONGVARCHAR:
                         case Types.NCHAR:
                         case Types.NVARCHAR:
                         case Types.LONGNVARCHAR:
                         case Types.ROWID:
                         case 1003:
                                  stringArrayList stringList = (stringArrayList)dataReturn[i];

                                  String resultStr = null;
                                  resultStr = jdbcResultsetObj.getString(i+1);
                                  // A SQL NULL is caught either by a null return or by wasNull;
                                  // the cell then becomes an empty string and its row is recorded.
                                  if( (resultStr == null) || jdbcResultsetObj.wasNull() ) {
                                    stringList.add("");
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    stringList.add(resultStr.toString()); 
                                  }
                                  break;
                          case Types.TINYINT:
                              if( isSigned[i] ){
                                  byteArrayList byteList = (byteArrayList)dataReturn[i];
                                  byte resultByte = 0;
                                  // wasNull reports on the most recent getter call, so it must
                                  // follow getByte for this same column.
                                  resultByte = jdbcResultsetObj.getByte(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    // Byte.MIN_VALUE (-128) marks a null cell. A real -128 looks
                                    // identical, so only nullRows tells the two apart.
                                    byteList.add(Byte.MIN_VALUE);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    byteList.add(resultByte);
                                  }
                                } else{
                                  doubleArrayList doubleList = (doubleArrayList)dataReturn[i];
                                  double resultDouble = 0;
                                  resultDouble = jdbcResultsetObj.getDouble(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    // In the unsigned branches a null is stored as 0, not NaN;
                                    // callers must check nullRows to tell it from a real zero.
                                    doubleList.add(0);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    doubleList.add(resultDouble);
                                  }
                                }
                                break;
                          case Types.INTEGER:
                              if( isSigned[i] ) {
                                  intArrayList intList = (intArrayList)dataReturn[i];
                                  int resultInt = 0;
                                  resultInt = jdbcResultsetObj.getInt(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    // Integer.MIN_VALUE marks a null cell in signed INTEGER
                                    // columns; like the other integer markers, it is told apart
                                    // from real data only through nullRows.
                                    intList.add(Integer.MIN_VALUE);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    intList.add(resultInt);
                                  }
                              }  else {
                                  doubleArrayList doubleList = (doubleArrayList)dataReturn[i];
                                  double resultDouble = 0;
                                  resultDouble = jdbcResultsetObj.getDouble(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    doubleList.add(0);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    doubleList.add(resultDouble);
                                  }                          
                              }
                             break;
                          case Types.SMALLINT: 
                              if( isSigned[i] ){
                                  shortArrayList shortList = (shortArrayList)dataReturn[i];
                                  short resultShort = 0;
                                  resultShort = jdbcResultsetObj.getShort(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    shortList.add(Short.MIN_VALUE);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    shortList.add(resultShort);
                                  }
                              } else {
                                  doubleArrayList doubleList = (doubleArrayList)dataReturn[i];
                                  double resultDouble = 0;
                                  resultDouble = jdbcResultsetObj.getDouble(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    doubleList.add(0);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    doubleList.add(resultDouble);
                                  }
                              }
                              break;
                          case Types.BIGINT:   
                              if( isSigned[i] ){
                                  longArrayList longList = (longArrayList)dataReturn[i];
                                  long resultLong = 0;
                                  resultLong = jdbcResultsetObj.getLong(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    longList.add(Long.MIN_VALUE);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    longList.add(resultLong);
                                  }        
                              }else{
                                  doubleArrayList doubleList = (doubleArrayList)dataReturn[i];
                                  double resultDouble = 0;
                                  resultDouble = jdbcResultsetObj.getDouble(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    doubleList.add(0);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    doubleList.add(resultDouble);
                                  }
                              }
                              break;
                          case Types.FLOAT:
                          case Types.REAL: 
                                  floatArrayList floatList = (floatArrayList)dataReturn[i];
                                  float resultFloat = 0;
                                  resultFloat = jdbcResultsetObj.getFloat(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    // NaN marks a null cell in float columns, as it does in the
                                    // DECIMAL, NUMERIC and DOUBLE branch.
                                    floatList.add(Float.NaN);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    floatList.add(resultFloat);
                                  }        
                                  break;
                          case Types.TIME:
                                stringArrayList timeList = (stringArrayList)dataReturn[i];

                                java.sql.Time timeStamp = null;
                                // For TIME, DATE and TIMESTAMP, a null is detected only by the
                                // getter returning null, not by wasNull.
                                timeStamp = jdbcResultsetObj.getTime(i+1);
                                if (timeStamp == null) {
                                    timeList.add("");
                                    nullRows[i].add(totalRowsFetched);
                                } else {  
                                    timeList.add(timeStamp.toString());
                                }
                                break;
                            case Types.BINARY:
                            case Types.VARBINARY:
                            case Types.LONGVARBINARY:
                            case Types.OTHER:
                            case Types.ARRAY:
                                 ArrayList arrayList = (ArrayList)dataReturn[i];

                                 Object objResult = null;
                                objResult = jdbcResultsetObj.getObject(i+1);
                                // Null binary or object cells are stored as an empty string, so
                                // this list can mix Strings with the driver's own objects.
                                if ((objResult == null) || jdbcResultsetObj.wasNull()) {
                                        arrayList.add("");
                                        nullRows[i].add(totalRowsFetched);
                                } else {
                                     arrayList.add(objResult);
                                }
                                break;
                          case Types.DECIMAL:
                          case Types.NUMERIC:  
                          case Types.DOUBLE:    
                              doubleArrayList DoubleList = (doubleArrayList)dataReturn[i];
                                  double resultDoubleValue = 0;
                                  resultDoubleValue = jdbcResultsetObj.getDouble(i+1);
                                  if (jdbcResultsetObj.wasNull()) {
                                    DoubleList.add(Double.NaN);
                                    nullRows[i].add(totalRowsFetched);
                                  } else {
                                    DoubleList.add(resultDoubleValue);
                                  }
                                  break;
                          case Types.BIT:    
                          case Types.BOOLEAN:
                                booleanArrayList boolList = (booleanArrayList)dataReturn[i];

                                boolean resultBool = false;
                                // A null BIT or BOOLEAN cell is stored as false, which looks the
                                // same as a real false.
                                resultBool = jdbcResultsetObj.getBoolean(i+1);
                                if (jdbcResultsetObj.wasNull()) {
                                    boolList.add(false);
                                    nullRows[i].add(totalRowsFetched);
                                } else {
                                    boolList.add(resultBool);
                                }
                                break;
                          case Types.DATE:   
                                stringArrayList dateList = (stringArrayList)dataReturn[i];
                                 java.sql.Date dateStamp = null;
                                dateStamp = jdbcResultsetObj.getDate(i+1);
                                if (dateStamp == null) {
                                    dateList.add("");
                                    nullRows[i].add(totalRowsFetched);
                                } else {
                                     dateList.add(dateStamp.toString());
                                }
                                break;
                          case Types.TIMESTAMP:
                                stringArrayList tsList = (stringArrayList)dataReturn[i];
                                java.sql.Timestamp timeStampObj = null;
                                timeStampObj = jdbcResultsetObj.getTimestamp(i+1);
                                if (timeStampObj == null) {
                                    tsList.add("");
                                    nullRows[i].add(totalRowsFetched);
                                } else {  
                                    tsList.add(timeStampObj.toString());
                                }              
                     
                                break;
                          default:                                 
                                 ArrayList objArrList = (ArrayList)dataReturn[i];

                                Object resultObj = null;
                                resultObj = jdbcResultsetObj.getObject(i+1);
                                // For unlisted types only, the null cell itself is stored as null
                                // instead of a placeholder.
                                if (jdbcResultsetObj.wasNull()) {
                                     objArrList.add(null);
                                     nullRows[i].add(totalRowsFetched);
                                } else {
                                      objArrList.add(resultObj);
                                }
                                break;
                        }   
                    }
                 // This count is what readData returns. It is compared to limit only after a full
                 // row has been stored, so a positive maxRows returns exactly that many rows when
                 // the set has at least that many.
                 totalRowsReturned++;  
                 if(totalRowsReturned == limit)
                     break;
             }

        } catch (Exception e) {
             // Any exception ends the read, including a bad cast or a missing result set. Rows
             // already stored stay in the lists, but -1 is returned.
             errorFetchingResultset = e.getMessage();
             return -1;
        }
        
        if(totalRowsReturned == 0)
            return 0;
        return totalRowsReturned;
    }

    
    /**
     * 
     * return the fetched data in the specified column
     *
     * @return the fetched data in the specified column
     */
    public byte[] getByteDataList( int i ) {
        // Column numbers here are 1-based (i-1 is the array slot). The cast must match the list
        // readData chose; for example, an unsigned TINYINT column holds a double list and must be
        // read with getDoubleDataList.
        return( ((byteArrayList)dataReturn[i-1]).toArray() );
    }
    
    public short[] getShortDataList( int i ) {
        return( ((shortArrayList)dataReturn[i-1]).toArray() );
    }
    
    public int[] getIntDataList( int i ) {
        return( ((intArrayList)dataReturn[i-1]).toArray() );
    }
    
    public long[] getLongDataList( int i ) {
        return( ((longArrayList)dataReturn[i-1]).toArray() );
    }
    
    public float[] getFloatDataList( int i ) {
        return( ((floatArrayList)dataReturn[i-1]).toArray() );
    }
    
    /**
     * Serves DECIMAL, NUMERIC and DOUBLE columns and also the unsigned TINYINT, SMALLINT, INTEGER
     * and BIGINT columns.
     */
    public double[] getDoubleDataList( int i ) {
        return( ((doubleArrayList)dataReturn[i-1]).toArray() );
    }
    
    /**
     * Serves DATE, TIME and TIMESTAMP columns. These share the string list class with text
     * columns, so either this method or getStringDataList returns the same data.
     */
    public String[] getDateTimeDataList( int i ) {
        return( ((stringArrayList)dataReturn[i-1]).toArray() );
    }
    
    public boolean[] getBooleanDataList( int i ) {
        return( ((booleanArrayList)dataReturn[i-1]).toArray() );
    }
    
    public String[] getStringDataList( int i ) {
        return( ((stringArrayList)dataReturn[i-1]).toArray() );
    }
    
    /**
     * Serves binary, OTHER, ARRAY and unlisted column types. Its elements may be driver objects,
     * empty-string placeholders or nulls.
     */
    public Object[] getObjectDataList( int i ) {
        return( ((ArrayList)dataReturn[i-1]).toArray() );
    }
    
    /**
     * 
     * for the requested column (zero-based index), get the row numbers
     * where null values were fetched
     *
     * @return an array of row numbers where there are null elements
     */
    public double[] getNullRows(int index){
        // Unlike the data getters, index is zero-based here. The returned values are 1-based row
        // numbers, and they keep counting across repeated readData calls on the same object.
        return( nullRows[index].toArray() );
    }
}
