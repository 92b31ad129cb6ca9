/*
 * Wraps single ResultSet calls so callers get plain status codes or quoted strings instead of
 * SQLExceptions. Each method takes the ResultSet as an argument and the class keeps no state, so
 * the wrappers can be called in any order on any open result set.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class databaseResultSet implements AutoConvertStringToMatlabChar {
    public databaseResultSet(){
    }
    /**
     * Returns 1 on success and -1 if clearing the warnings throws.
     */
    public int rsClearWarnings(java.sql.ResultSet rs){
        int statusCode;
        try{
            /*--------------------------------------------------------------------------
                  PURPOSE : To clear the warnings reported on the ResultSet object
            --------------------------------------------------------------------------*/
            rs.clearWarnings();
            statusCode=1;
        }catch(java.sql.SQLException ex){
            statusCode=-1;
        }
        return statusCode;
    }
    /**
     * Wraps the cursor name in single quotes, so C1 comes back as "'C1'". A missing name gives
     * "''". The error text is quoted too, so the caller always receives a quoted string.
     */
    public String rsCursorName(java.sql.ResultSet rs){
        String strOutput;
        try{
            /*--------------------------------------------------------------------------
            PURPOSE : To retrieve the cursor name on an open ResultSet
            --------------------------------------------------------------------------*/
            String cursorName=rs.getCursorName();
            if (cursorName==null){
                strOutput="''";
            }else{
                strOutput="'"+cursorName+"'";
            }
        }catch(java.sql.SQLException ex){
            strOutput="'Unable to return cursor name.'";
        }
        return strOutput;
    }
    /**
     * JDBC column indexes start at 1, so the 0 returned on failure cannot be mistaken for a real
     * column.
     */
    public int rsFindColumn(java.sql.ResultSet rs, String columnName){
        int statusCode;
        try{
            /*--------------------------------------------------------------------------
             PURPOSE : To return the index of a column specified by the given name
             --------------------------------------------------------------------------*/
            statusCode=rs.findColumn(columnName);
        }catch(java.sql.SQLException ex){
            statusCode=0;
        }
        return statusCode;
    }
    /**
     * Column index i is 1-based. A value abc comes back as "'abc'". A SQL NULL and a read failure
     * both give "''", so the caller cannot tell them apart.
     */
    public String rsString(java.sql.ResultSet rs, int i){
        String strOutput;
        try{
            /*--------------------------------------------------------------------------
            PURPOSE : To retrieve the string from the ResultSet i
            --------------------------------------------------------------------------*/
            String str=rs.getString(i);
            if (str==null){
                strOutput="''";
            }else{
                strOutput="'"+str+"'";
            }
        }catch(java.sql.SQLException ex){
            strOutput="''";
        }
        return strOutput;
    }
}
