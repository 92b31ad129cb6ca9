/*
 * Holds the database preferences as nine string fields. Each field gets a default in the
 * constructor and has a plain getter and setter. PrefsDBPanel keeps one instance in its static P,
 * seeds its form from the getters, and writes the form back through the setters. No setter checks
 * its argument, so any string, including null, is stored as given.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class databasePrefs implements AutoConvertStringToMatlabChar
{
    private String DataReturnFormat;
    private String ErrorHandling;
    private String NullStringRead;
    private String NullNumberRead;
    private String NullStringWrite;
    private String NullNumberWrite;
    private String JDBCDataSourceFile;
    private String UseRegistryForSources;
    private String TempDirForRegistryOutput;
    
    /**
     * The defaults are "cellarray" return format, "store" error handling, the text "null" for NULL
     * strings and "NaN" for NULL numbers in both directions, "yes" for registry use, and empty
     * strings for the data source file and the temp directory.
     */
    public databasePrefs()
    {
        // Initialize the preferences with suitable defaults.
        DataReturnFormat = "cellarray";
        ErrorHandling = "store";
        NullStringRead = "null";
        NullNumberRead = "NaN";
        NullStringWrite = "null";
        NullNumberWrite = "NaN";
        JDBCDataSourceFile = "";
        UseRegistryForSources = "yes";
        TempDirForRegistryOutput = "";
    }

    /**
     * Any string is accepted. PrefsDBPanel offers only cellarray, numeric or structure, but other
     * callers can store anything here.
     */
    public void setDataReturnFormat(String aValue){
        DataReturnFormat = aValue;
    }
    public String getDataReturnFormat(){
        return DataReturnFormat;
    }
    public void setErrorHandling(String aValue){
        ErrorHandling = aValue;
    }
    public String getErrorHandling(){
        return ErrorHandling;
    }
    public void setNullStringRead(String aValue){
        NullStringRead = aValue;
    }
    public String getNullStringRead(){
        return NullStringRead;
    }
    public void setNullStringWrite(String aValue){
        NullStringWrite = aValue;
    }
    public String getNullStringWrite(){
        return NullStringWrite;
    }
    public void setNullNumberRead(String aValue){
        NullNumberRead = aValue;
    }
    public String getNullNumberRead(){
        return NullNumberRead;
    }
    public void setNullNumberWrite(String aValue){
        NullNumberWrite = aValue;
    }
    public String getNullNumberWrite(){
        return NullNumberWrite;
    }
    public void setJDBCDataSourceFile(String aValue){
        JDBCDataSourceFile = aValue;
    }
    public String getJDBCDataSourceFile(){
        return JDBCDataSourceFile;
    }
    public void setUseRegistryForSources(String aValue){
        UseRegistryForSources = aValue;
    }
    public String getUseRegistryForSources(){
        return UseRegistryForSources;
    }

    public void setTempDirForRegistryOutput(String aValue){
        TempDirForRegistryOutput = aValue;
    }
    public String getTempDirForRegistryOutput() {
        return TempDirForRegistryOutput;
    }

    /**
     * Asks the JVM for a collection through System.gc, which may do nothing, and prints the first
     * message. The second message prints only if that call throws.
     */
    public void gcOn(){
        try{
            System.gc();
            System.out.println("Garbarge collection initiated.");
        }catch(Exception e){
            System.out.println("Garbarge collection not initiated.");
        }
    } 
}
