/*
 * Reads the rows of a JDBC ResultSet into a flat Vector of number and string cells, and answers
 * per-column questions about its ResultSetMetaData. The constructors store the connection, result
 * set, query text, an optional row limit and a window flag. getTheMetaData wraps the metadata in a
 * two-element Vector that validResultSet and getValidResultSet unpack. dataFetch uses that
 * metadata to pick a conversion per column, advances the cursor until rows run out or the limit is
 * reached, and records the count that rowsFetched reports. The metadata helpers return sentinel
 * values (-1, -1000, null or false) instead of throwing.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * This class fetches the ResultSet Object Data into JAVA Vectors.
 * Vectors are used extensively in this class.
 * Vectors, in JAVA, are similar in concept to CELL arrays in MATLAB.
 * These vectors make it easy and simpler for the data transfer, 
 * as the information returned from the database were in different data types.
 *
 * NOTE: Dates and Times data fetched are returned as Strings
 */
public class fetchTheData extends databaseConnect implements AutoConvertStringToMatlabChar{
    /**
     * dataFetch moves this cursor forward, so a second call starts after the rows already read.
     */
    ResultSet dataResultSet;
    Connection dBaseConnection;
    boolean dbWindow = false;
    int intDataReturned;
    /**
     * The constructors without a rows argument leave this at 0, which dataFetch treats as no
     * limit.
     */
    int rowLimit;
    /**
     * columnCount is written by maximumColumns and by dataFetch. rowCount is written by dataFetch
     * and by maximumRowsReturned, so rowsFetched reports whichever of those ran last.
     */
    int columnCount,rowCount;
    float floatDataReturned;
    String queryString = "";
    /**
     * Serves as the column loop counter in dataFetch, so after a full row it holds columnCount+1.
     */
    int dataField = 1;
    
    /**
     * The four constructors differ only in whether rowLimit and dbWindow are given. Unset values
     * keep their defaults of 0 and false.
     */
    public fetchTheData(Connection con,ResultSet rs, String query){
        dataResultSet=rs;
        dBaseConnection=con;
        dbWindow = false;
        queryString = query;
    }
    public fetchTheData(Connection con,ResultSet rs, String query, boolean dbWindowOn){
        dataResultSet=rs;
        dBaseConnection=con;
        dbWindow = dbWindowOn;
        queryString = query;
    }
    public fetchTheData(Connection con,ResultSet rs, String query, int rows){
        dataResultSet=rs;
        dBaseConnection=con;
        dbWindow = false;
        rowLimit=rows;
        queryString = query;
    }
    public fetchTheData(Connection con,ResultSet rs, String query, int rows, boolean dbWindowOn){
        dataResultSet=rs;
        dBaseConnection=con;
        dbWindow = dbWindowOn;
        rowLimit=rows;
        queryString = query;
    }
    /* DBMetaData implementation */
    public Vector getTheMetaData(){
        /*------------------------------------------------------------------------------
            PURPOSE : Return the MetaData object for the ResultSet object;
                      Where the ResultSet object is returned from the last SQL execution
        -------------------------------------------------------------------------------*/
        Vector MetaDataObj=new Vector();
        // Element 0 is a Boolean telling whether getMetaData succeeded, and element 1 is the
        // metadata or null. The vector always has these two entries, so validResultSet and
        // getValidResultSet can index it directly.
        ResultSetMetaData dbRSMD=null;
        try{
            dbRSMD=dataResultSet.getMetaData();
            MetaDataObj.addElement(new Boolean(true));
            MetaDataObj.addElement(dbRSMD);
        }catch(java.sql.SQLException ex){
            dbRSMD=null;
            MetaDataObj.addElement(new Boolean(false));
            MetaDataObj.addElement(dbRSMD);
        }
        return MetaDataObj;
    }
    public boolean validResultSet(Vector v)
    {
        // Casts element 0 to Boolean, so v is expected to have the layout built by getTheMetaData.
        Boolean value = (Boolean)v.elementAt(0);
        int i=0;
        boolean validResultSet= value.booleanValue();
        return validResultSet;
    }
    public ResultSetMetaData getValidResultSet(Vector v)
    {
        // Returns null when getTheMetaData failed, so check validResultSet first.
        ResultSetMetaData resultSetWrapperValue =(ResultSetMetaData)v.elementAt(1);
        return resultSetWrapperValue;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the max number of characters allowed for the
    size of the column
    -------------------------------------------------------------*/
    public int columnWidth(int i,ResultSetMetaData rsetMetaData){
        int columnMax=0;
        try{
            // The column index is 1-based, and -1 means the driver threw.
            columnMax=rsetMetaData.getColumnDisplaySize(i);
        }catch(java.sql.SQLException ex){
            columnMax=-1;
        }
        return columnMax;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the maximum number of columns in a ResultSet
    -------------------------------------------------------------*/
    public int maximumColumns(ResultSetMetaData rsetMetaData){
        try{

            // The count is also cached in columnCount. dataFetch reads its own count again instead
            // of using this cache.
            columnCount=rsetMetaData.getColumnCount();
        }catch(java.sql.SQLException ex){
            return -1;
        }
        return columnCount;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the number of rows fetched by the last
    dataFetch call
    -------------------------------------------------------------*/
    public int rowsFetched(){
        // This is the last value written to rowCount, whether by dataFetch or by
        // maximumRowsReturned.
        return rowCount;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the maximum number of rows returned from a
    ResultSet
    -------------------------------------------------------------*/
    public int maximumRowsReturned(Statement stmtObj){
        try{
            // getMaxRows gives the statement's row cap, where 0 means no cap, not the number of
            // rows returned. Storing it in rowCount replaces the count from the last dataFetch.
            rowCount=stmtObj.getMaxRows();
        }catch(java.sql.SQLException ex){
            return -1;
        }

        return rowCount;
    }

    /*-----------------------------------------------------------
    PURPOSE : Returns SQL type for the column
    -------------------------------------------------------------*/
    public int columnType(int i,ResultSetMetaData rsetMetaData){
        try{
            int columnTypes;
            columnTypes = rsetMetaData.getColumnType(i);
            return columnTypes;	}
        catch(java.sql.SQLException ex){
            // -1000 matches none of the case labels in dataFetch, so a column whose type lookup
            // fails is read by the default string branch.
            return -1000;
        }
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the column name
    -------------------------------------------------------------*/
    public String columnName(int i,ResultSetMetaData rsetMetaData){
        try{
            String columnNames;
            columnNames = rsetMetaData.getColumnName(i);
            return columnNames;
        }
        catch(java.sql.SQLException ex){
            // On failure this returns null, which columNames writes into its list as 'null'.
            return null;
        }
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns all of the column names
    -------------------------------------------------------------*/
    public String columNames(ResultSetMetaData rsetMetaData){
        try{
            int columnMax=rsetMetaData.getColumnCount();
            String columnNames = "";
            for(int i=1;i<=columnMax;i++){
                // Each name is wrapped in quotes and followed by a comma, and the final comma is
                // then cut off. Columns ID and NAME give "'ID','NAME'".
                columnNames = columnNames + "'" + columnName(i,rsetMetaData) + "',";
            }
            return columnNames.substring(0,columnNames.length() - 1);
        }
        catch(java.sql.SQLException ex){
            return null;
        }
    }
    /*------------------------------------------------------------
    PURPOSE : Returns the column's table name
    -------------------------------------------------------------*/
    public String tableName(int i,ResultSetMetaData rsetMetaData){
        try{
            String tableNames;
            // Returns null on failure, the same as columnName and columnTypeName.
            tableNames = rsetMetaData.getTableName(i);
            return tableNames;
        }
        catch(java.sql.SQLException ex){
            return null;
        }
    }
    /*-----------------------------------------------------------
    PURPOSE :  Returns the Data source dependent type name
    -------------------------------------------------------------*/
    public String columnTypeName(int i,ResultSetMetaData rsetMetaData){
        try{
            String columnTypeName;
            columnTypeName =  rsetMetaData.getColumnTypeName(i);
            return columnTypeName;
        }
        catch(java.sql.SQLException ex){
            return null;
        }
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the max number of decimal digits
    for the column
    -------------------------------------------------------------*/
    public int precision(int i,ResultSetMetaData rsetMetaData){
        int precision=0;
        try{
            // Returns -1 on failure. Otherwise it is whatever the driver reports for column i.
            precision=rsetMetaData.getPrecision(i);
        }catch(java.sql.SQLException ex){
            precision=-1;
        }
        return precision;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the max number of decimal digits
    after the decimal point
    -------------------------------------------------------------*/
    public int scale(int i,ResultSetMetaData rsetMetaData){
        int scale=0;
        try{
            // Returns -1 on failure, the same as precision.
            scale=rsetMetaData.getScale(i);
        }catch(java.sql.SQLException ex){
            scale=-1;
        }
        return scale;
    }

    /*-----------------------------------------------------------
    PURPOSE : Returns true if column is writeable
    -------------------------------------------------------------*/
    public boolean writeAble(int i,ResultSetMetaData rsetMetaData){
        boolean writeAble=false;
        // A failure returns false, which reads the same as a column that is not writable.
        try{writeAble=rsetMetaData.isWritable(i);
        }catch(java.sql.SQLException ex){
            writeAble=false;
        }
        return writeAble;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns true if column is read only
    -------------------------------------------------------------*/
    public boolean readOnly(int i,ResultSetMetaData rsetMetaData){
        boolean readOnly=false;
        // A failure returns false, which reads the same as a column that is not read-only.
        try{readOnly=rsetMetaData.isReadOnly(i);
        }catch(java.sql.SQLException ex){
            readOnly=false;
        }
        return readOnly;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns the nullability of the column
    -------------------------------------------------------------*/
    public int nullable(int i,ResultSetMetaData rsetMetaData){
        // -1 stays only when the driver throws, so it is distinct from the three codes listed
        // below.
        int nullable=-1;
        try{
            nullable=rsetMetaData.isNullable(i);
            /*-----------
              0 = no nulls
              1 = yes nulls
              2 = unknown nulls
            -------------*/
        }catch(java.sql.SQLException ex){
            nullable=-1;
        }
        return nullable;
    }
    /*-----------------------------------------------------------
    PURPOSE : Returns true if column uses currency
    -------------------------------------------------------------*/
    public boolean currency(int i,ResultSetMetaData rsetMetaData){
        boolean currency=false;
        try{
            // A failure returns false, which reads the same as a non-currency column.
            currency=rsetMetaData.isCurrency(i);
        }catch(java.sql.SQLException ex){
            currency=false;
        }
        return currency;
    }
    /**
     * Returns one flat Vector in row order with columnCount cells per row. With 3 columns, row 2
     * column 1 is at index 3. Numbers become Double, Integer or Long objects, while NULLs
     * and other types become strings, so one column can hold mixed types.
     */
    public Vector dataFetch(ResultSetMetaData rsmd,String databasePrefsNullStringRead,String databasePrefsNullNumbersRead){
        /*------------------------------------------------------------------------------
        PURPOSE :  Fetches and returns the data from the ResultSet object
                       where the ResultSet from the Database execution.
        -------------------------------------------------------------------------------*/
        
        // Variables
        Vector vaaTableColumnCount = new Vector();
        String prefix="";
        int i=0;
        // rowCount is reset so that rowsFetched reflects only this call. i counts the same rows
        // and is used for the row-limit check.
        rowCount=0;
        try
        {
            /*-------------------------------------------------------------
             GET THE COLUMN COUNT AND BUILD VECTOR WITH DATA RETURNED FROM
                     THE DATABASE EXECUTION AND ASSIGN TO THE PROPER DATA TYPES
            ---------------------------------------------------------------*/
            columnCount=rsmd.getColumnCount();
            
            // colType is sized columnCount+1 so it can be indexed by the 1-based column number,
            // and slot 0 stays unused. Types are looked up once rather than on every row.
            int[] colType = new int[columnCount+1];
            int totalBytes=0;
            for(int index=1;index<=columnCount;index=index+1){
                colType[index] = columnType(index,rsmd);
            }
            while (dataResultSet.next()) {
                // origChar and newChar are used only by the string branch, to double single
                // quotes.
                String origChar = "'";
                String newChar = "''";
                String outstring="";
                String inString="";
                int totalCellBytes=0;
                // Each branch adds exactly one cell per column, which keeps the flat vector
                // aligned with columnCount.
                for(dataField=1;dataField<=columnCount;dataField++) {
                    switch(colType[dataField]){
                        case Types.BIT:
                            Object bitObject = dataResultSet.getObject(dataField);
                            // wasNull reports on the last value read, so it must directly follow
                            // the getter for the same column.
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullStringRead);
                            }else{
                                vaaTableColumnCount.addElement(bitObject.toString());
                            }
                            break;
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                        case Types.BINARY:
                        case Types.LONGVARCHAR:
                        case Types.OTHER:
                            // The value is read, but fixed text is stored in its place, so the
                            // column still gets one cell.
                            Object dataOtherObject = dataResultSet.getObject(dataField);
                            vaaTableColumnCount.addElement(prefix +
                                    "Unsupported Data Type");
                            
                            prefix="";
                            break;
                        case Types.DOUBLE:
                            double doubleDataReturned=0.0;
                            // getDouble returns 0.0 for SQL NULL. The wasNull check, not the
                            // value, decides whether the null-number substitute is stored.
                            doubleDataReturned=dataResultSet.getDouble(dataField);
                            Double nullDoubleDataReturnedValue = new Double(doubleDataReturned);
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullNumbersRead);
                            }else{
                                vaaTableColumnCount.addElement(nullDoubleDataReturnedValue);
                            }
                            break;
                        case Types.FLOAT:
                            double floatDataReturned=0;
                            // FLOAT columns are read with getDouble too, so the cell is a Double
                            // with double precision.
                            floatDataReturned=dataResultSet.getDouble(dataField);
                            Double nullFloatDataReturnedValue = new Double(floatDataReturned);
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullNumbersRead);
                            }else{
                                vaaTableColumnCount.addElement(nullFloatDataReturnedValue);
                            }
                            break;
                        case Types.SMALLINT:
                        case Types.TINYINT:
                        case Types.INTEGER:
                            int intDataReturned=0;
                            // SMALLINT, TINYINT and INTEGER values are all read with getInt and
                            // stored as Integer cells.
                            intDataReturned=dataResultSet.getInt(dataField);
                            Integer nullIntegerDataReturnedValue = new Integer(intDataReturned);
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullNumbersRead);
                            }else{
                                vaaTableColumnCount.addElement(nullIntegerDataReturnedValue);
                            }
                            break;
                        case Types.BIGINT:
                            long longDataReturned=0;
                            // BIGINT is read with getLong and stored as a Long, since its range
                            // exceeds int.
                            longDataReturned=dataResultSet.getLong(dataField);
                            Long nullLongDataReturnedValue = new Long(longDataReturned);
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullNumbersRead);
                            }else{
                                vaaTableColumnCount.addElement(nullLongDataReturnedValue);
                            }
                            break;
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                        case Types.REAL:
                            Object numericObject= null;
                            // The value goes through its string form into a Double. A DECIMAL
                            // 12.50 becomes "12.50" and then 12.5, and digits beyond double
                            // precision are rounded.
                            numericObject = dataResultSet.getObject(dataField);
                            if (dataResultSet.wasNull()){
                                vaaTableColumnCount.addElement(databasePrefsNullNumbersRead);
                            }else {
                                String dataCString1 = String.valueOf(numericObject);
                                Double double1 = Double.valueOf(dataCString1);
                                vaaTableColumnCount.addElement(double1);
                            }
                            break;
                        case Types.DATE:
                            Object DNull = null;
                            // Dates are kept as their toString text. Here a null object, not
                            // wasNull, selects the null-string substitute, and the TIME and
                            // TIMESTAMP branches below work the same way.
                            Object dateObject= dataResultSet.getObject(dataField);
                            if (dateObject!=null){
                                vaaTableColumnCount.addElement(dateObject.toString());}
                            else{
                                vaaTableColumnCount.addElement(databasePrefsNullStringRead );
                            }
                            break;
                        case Types.TIME:
                            Object tNull = null;
                            Object timeObject= dataResultSet.getObject(dataField);
                            if (timeObject!=null){
                                vaaTableColumnCount.addElement(timeObject.toString());}
                            else{
                                vaaTableColumnCount.addElement(databasePrefsNullStringRead );
                            }
                            break;
                        case Types.TIMESTAMP:
                            Object tsNull = null;
                            Object timeStampObject= dataResultSet.getObject(dataField);
                            if (timeStampObject!=null){
                                vaaTableColumnCount.addElement(timeStampObject.toString());}
                            else{
                                vaaTableColumnCount.addElement(databasePrefsNullStringRead);
                            }
                            break;
                        case Types.CHAR:
                        case Types.VARCHAR:
                        default:
                            // Any type not listed above falls here, including a -1000 lookup
                            // failure, and is turned into text. String.valueOf gives "null" for a
                            // null object, but wasNull then swaps in the null-string substitute.
                            String dataCString=String.valueOf(dataResultSet.getObject(dataField));
                            if (dataResultSet.wasNull()){
                                inString = prefix + databasePrefsNullStringRead; }
                            else{
                                inString = prefix + dataCString;}
                            // Line feeds and carriage returns become spaces, so each string cell
                            // stays on one line.
                            if(inString.indexOf('\n')!=-1){
                                outstring="";
                                inString=inString.replace('\n',' ');}
                            if(inString.indexOf('\r')!=-1){
                                outstring="";
                                inString=inString.replace('\r',' ');}
                            // Each single quote is doubled. For O'Brien the loop adds "O" plus
                            // "''" to outstring and leaves "Brien". Once no quote remains, pos is
                            // -1, substring(pos+1) is substring(0), and the cell becomes
                            // "O''Brien".
                            if(inString.indexOf(origChar)!=-1){
                                outstring="";
                                int pos=-1;
                                do {
                                    pos=inString.indexOf(origChar);
                                    if(pos!=-1) {
                                        String temp;
                                        temp=inString.substring(0,pos);
                                        outstring=outstring+temp+newChar;
                                        inString=inString.substring(pos+origChar.length());  }
                                }while(pos!=-1);
                                inString=outstring+inString.substring(pos+origChar.length()); }
                            vaaTableColumnCount.addElement(inString);
                            prefix="";
                            break;
                        
                    }// end switch
                } // end fetch
                // With rowLimit 10, the loop breaks right after the tenth row is stored, without
                // calling next() again.
                rowCount=rowCount+1; //row counter
                i=i+1;
                if(rowLimit!=0 && i==rowLimit){ break;}
            }//end rs.next()
        }
        
        catch (java.sql.SQLException SqlEx)
        {
        }
        // On an SQLException the cells gathered so far are returned. A failure in the middle of a
        // row leaves that row with fewer than columnCount cells.
        return vaaTableColumnCount;
    }
    
    /*------------------------------------------------------------
             PURPOSE : parse ResultSet Columns
               -------------------------------------------------------------*/
    public Vector parseData(Vector v){
        // Each element's string form must parse as an int: "42" gives 42.0, while "4.5" throws
        // NumberFormatException. The result is a Vector holding a single double[] as long as v,
        // which is empty when v is empty.
        int len = v.size();
        
        double nVals[] = new double[len];
        Vector RetVec = new Vector();
        String strData = new String();
        
        for(int index = 1;index<=len;index = index +1){
            
            
            // index runs from 1 to len and reads index-1, so nVals keeps the order of v.
            nVals[index - 1] = (new Integer(v.elementAt(index - 1).toString())).doubleValue();
            
        }
        
        RetVec.addElement(nVals);
        
        return RetVec;
    }
} // end fetchTheData Class.
