package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * <b>DatabaseResultsetMetaData</b> holds the column information of a JDBC result set or of the
 * result a prepared statement will return. Driver errors are not thrown: they leave the
 * metadata null (no columns) and are kept in getErrorMessage.
 */
public class DatabaseResultsetMetaData implements AutoConvertStringToMatlabChar {
    private ResultSetMetaData jdbcMetaDataObj = null;
    private String errorMessage = null;

    public DatabaseResultsetMetaData(ResultSet jdbcResultsetObj){
        try {
            jdbcMetaDataObj = jdbcResultsetObj.getMetaData();
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
    }

    public DatabaseResultsetMetaData(PreparedStatement jdbcPreparedStatementObj){
        try {
            jdbcMetaDataObj = jdbcPreparedStatementObj.getMetaData();
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * @return the number of columns, 0 when the driver gave no metadata
     */
    public int getColumnCount(){
        try {
            return jdbcMetaDataObj.getColumnCount();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return 0;
        }
    }

    /**
     * @return the java.sql.Types code of every column, in column order
     */
    public int[] getAllColumnTypes(){
        int columnCount = getColumnCount();
        int[] columnTypes = new int[columnCount];
        try {
            for(int i=0;i<columnCount;i++)
                columnTypes[i] = jdbcMetaDataObj.getColumnType(i+1);
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        return columnTypes;
    }

    /**
     * @return the label of every column, in column order
     */
    public String[] getAllColumnNames(){
        int columnCount = getColumnCount();
        String[] columnNames = new String[columnCount];
        try {
            for(int i=0;i<columnCount;i++)
                columnNames[i] = jdbcMetaDataObj.getColumnLabel(i+1);
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        return columnNames;
    }

    /**
     * @param column the column number, starting at 1
     * @return whether the column holds signed numbers
     */
    public boolean isSigned(int column){
        try {
            return jdbcMetaDataObj.isSigned(column);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
    }
}
