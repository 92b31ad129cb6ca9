/*
 * Holds four strings that represent SQL NULL, for reading and for writing, kept separately for
 * string and numeric data, each with a plain getter and setter. dataFetch takes two strings of
 * this kind as its null substitutes. gcOn requests garbage collection and prints a message.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class databasePrefs implements AutoConvertStringToMatlabChar {
    /**
     * Defaults are the text "null" for strings and "NaN" for numbers. The setters store any value
     * given, null included.
     */
    private String NullStringRead = "null";
    private String NullNumberRead = "NaN";
    private String NullStringWrite = "null";
    private String NullNumberWrite = "NaN";
    public databasePrefs(){
    }
    public void setNullStringRead(String str){
        NullStringRead=str;
    }
    public String getNullStringRead(){
        return NullStringRead;
    }
    public void setNullStringWrite(String str){
        NullStringWrite=str;
    }
    public String getNullStringWrite(){
        return NullStringWrite;
    }
    public void setNullNumberRead(String str){
        NullNumberRead=str;
    }
    public String getNullNumberRead(){
        return NullNumberRead;
    }
    public void setNullNumberWrite(String str){
        NullNumberWrite=str;
    }
    public String getNullNumberWrite(){
        return NullNumberWrite;
    }
    public void gcOn(){
        try{
            /*-------------------------------------------------------------
            PURPOSE : System garbarge collection System.gc()
            -------------------------------------------------------------*/
            System.gc();
            System.out.println("Garbarge collection initiated.");
        }catch(Exception ex){
                System.out.println("Garbarge collection not initiated.");
        }
    }
}
