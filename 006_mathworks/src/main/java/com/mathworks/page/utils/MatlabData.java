package com.mathworks.page.utils;

import com.mathworks.jmi.types.MLArrayRef;

import java.text.DecimalFormat;
import java.util.Vector;

/** 
 *
 * This class contains static utilities for converting between various types
 * of Matlab data.  For example, double arrays, character arrays and strings
 * can be converted between each other and from data type to text.
 *
 */

public class MatlabData {
    /** Double formatter */
    private static final DecimalFormat TWO_DIGIT_FORMAT = 
        new DecimalFormat("###0.00");

    /**
     * The wrapped value. It may be null, and arrays are held by reference, so changes made through
     * arrays returned by the make methods show here. Every instance method passes it to the
     * matching static overload.
     */
    private Object fData = null;

    /**
     * Constructor.
     */
    public MatlabData() {
        fData = null;
    }
    /**
     * Constructor.
     * @param data Object to be encapsulated.
     */
    public MatlabData(Object data) {
        fData = data;
    }
    /**
     * Returns whether the data is null.
     * @return true if the data is null
     */
    public boolean isNull() {
        return isNull(fData);
    }
    /**
     * Returns whether the data is null.
     * @param data java.lang.Object
     * @return true if the data is null
     */
    public static boolean isNull(Object data) {
        if (data == null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Convert <code>boolean</code> to String.
     * If value is true, then will return "on", otherwise "off".
     * @param value Boolean.
     * @return String "on" or "off".
     */
    public static String convertToText(boolean value) {
        if (value) {
            return "on";
        } else {
            return "off";
        }
    }
    /**
     * Convert <code>int</code> to String.
     * @param value int.
     * @return String representation of the int.
     */
    public static String convertToText(int value) {
        return String.valueOf(value);
    }
    /**
     * Returns whether the data is a double or a double array of 1 element.
     * @return true if the data is a double or a double array.
     */
    public boolean isDouble() {
        return isDouble(fData);
    }
    /**
     * Returns whether the data is a double or a double array of 1 element.
     * @param data java.lang.Object
     * @return true if the data is a double or a double array.
     */
    public static boolean isDouble(Object data) {
        // Only a one-element double[] counts here. Longer or empty arrays are reported by
        // isDoubleArray instead.
        if (data instanceof java.lang.Double || (data instanceof double[] && ((double[])data).length == 1))
            return true;
        else
            return false;
    }
    /**
     * Returns the data as a double. This method only should be called
     * if (isDouble()).
     * @exception Exception If the data is not a double.
     * @return double
     */
    public double makeDouble() throws Exception{
        return makeDouble(fData);
    }
    /**
     * Returns the data as a double. This method only should be called
     * if (isDouble()).
     * @param data java.lang.Object
     * @exception Exception If the data is not a double.
     * @return double
     */
    public static double makeDouble(Object data) throws Exception{
        // A double[] of any length is accepted and its first element returned. An empty one throws
        // ArrayIndexOutOfBoundsException.
        if (data instanceof Double)
            return ((Double)data).doubleValue();
        else if (data instanceof double[])
            return makeDouble((double[])data);
        else throw new Exception("Data is not a double");
    }
    /**
     * This method makes a double array from a double.
     * @param doubleData
     * @return double[]
     */
    public static double[] makeDoubleArray(Double doubleData) {
        double[] doubleArray = new double[1];

        // A null argument throws NullPointerException.
        doubleArray[0] = doubleData.doubleValue();
        return doubleArray;
    }
    /**
     * Returns the text representation of the <code>double</code>.
     * @param value
     * @return String
     */
    public static String convertToText(double value) {
        return Double.toString(value);
    }
    /**
     * Returns the text representation of the double object passed in.
     * @param value
     * @return String
     */
    public static String convertToText( Double value) {
        return value.toString();
    }
    /**
     * Returns whether the data is a character or a character array of 1 element.
     * @return boolean
     */
    public boolean isCharacter() {
        return isCharacter(fData);
    }
    /**
     * Returns whether the data is a character or a character array of 1 element.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isCharacter(Object data) {
        // Character always qualifies. char[] and String qualify only with exactly one character.
        if (data instanceof Character || (data instanceof char[] && ((char[])data).length == 1)
                                    || (data instanceof String && ((String)data).length() == 1))
            return true;
        else
            return false;
    }
    /**
     * Returns the data as a char. This method only should be called
     * if (isCharacter()).
     * @exception Exception If the data is not a character.
     * @return char
     */
    public char makeCharacter() throws Exception{
        return makeCharacter(fData);
    }
    /**
     * Returns the data as a char. This method only should be called
     * if (isCharacter()).
     * @param data java.lang.Object
     * @exception Exception If the data is not a character.
     * @return char
     */
    public static char makeCharacter(Object data) throws Exception {
        // A char[] or String of any length gives its first character. An empty one throws an index
        // exception.
        if (data instanceof Character)
            return ((java.lang.Character)data).charValue();
        else if (data instanceof char[])
            return makeCharacter((char[])data);
        else if (data instanceof String)
            return makeCharacter((String)data);
        else throw new Exception("Data is not a char");
    }
    /**
     * Returns the text representation of a char.
     * @param value
     * @return String
     */
    public static String convertToText(char value) {
        return new String(new char[]{value});
    }
    /**
     * Returns whether the data is a String.
     * @return boolean
     */
    public boolean isString() {
        return isString(fData);
    }
    /**
     * Returns whether the data is a String.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isString(Object data) {
        if(data instanceof String)
            return true;
        else
            return false;
    }
    /**
     * Returns the data as a String. This method only should be called
     * if (isString()).
     * @return String
     */
    public String makeString() {
        return makeString(fData);
    }
    /**
     * Returns the data as a String. This method only should be called
     * if (isString()).
     * @param data java.lang.Object
     * @return String
     */
    public static String makeString(Object data) {
        // This is a plain cast. Null comes back as null, and any other non-String throws
        // ClassCastException.
        return (String)data;
    }
    /**
     * Returns the text representation of a string.
     * @param value
     * @return String
     */
    public static String convertToText(String value) {
        // Null gives "" rather than throwing.
        if(value == null)
            return "";
        else
            return value;
    }
    /**
     * Returns the first character of the String.
     * @param data String
     * @return char
     */
    public static char makeCharacter(String data) throws Exception{
        return data.charAt(0);
    }
    /**
     * Convert the String into a 2D character array with one row per line.
     * @param data String
     * @return char[][]
     */
    public static char[][] makeCharacterArray2d(String data) {
        return makeCharacterArray2d(makeStringArray(data));
    }
    /**
     * Convert the String into a string array such that each element 
     * contains each line in the String.
     * @param data String
     * @return String[]
     */
    public static String[] makeStringArray(String data) {
        
        String[] lines;
        int length = data.length();
        int lineCount = getLineCount(data);
        int i, lineIndex = 0;        //index in the string in matrix
        int startIndex = 0; 
        
        //Allocate the output
        lines = new String[lineCount];
        
        //for each string
        i = startIndex;
        // The lineCount bound stops the loop before the trailing breaks that getLineCount ignored
        // can add empty elements, so "a\r\nb\r\n" gives {"a", "b"}. Empty input gives an empty
        // array, and null input throws NullPointerException.
        while (i < length && lineIndex < lineCount)
        {
            //find the end of the string
            startIndex = i;
            while (i < length && data.charAt(i) != '\n' && data.charAt(i) != '\r')
                i++;
            lines[lineIndex] = data.substring(startIndex, i);
            
            //increment the line index
            lineIndex++;
            
            //Increment the index and set the start index
            if (i + 1 < length && data.charAt(i) == '\r' && data.charAt(i + 1) == '\n')
                i++;
            // Moves past the break. The check above has already stepped over the CR of a CRLF
            // pair, so the pair yields one element.
            i++;          
        }
        
        return lines;
    }
    /**
     * Returns whether the data is a double array.
     * @return boolean
     */
    public boolean isDoubleArray() {
        return isDoubleArray(fData);
    }
    /**
     * Returns whether the data is a double array.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isDoubleArray(Object data) {
        if (data instanceof double[])
            return true;
        else
            return false;
    }
    /**
     * Returns the data as an double[]. This method only should be called
     * if (isDoubleArray()).
     * @exception Exception If the data is not a double array.
     * @return double[]
     */
    public double[] makeDoubleArray() throws Exception{
        return makeDoubleArray(fData);
    }
    /**
     * Returns the data as an double[]. This method only should be called
     * if (isDoubleArray()).
     * @param data java.lang.Object
     * @exception Exception If the data is not a double array.
     * @return double[]
     */
    public static double[] makeDoubleArray(Object data) throws Exception {

        // A double[] is returned as the same reference, so changes made by the caller show in the
        // wrapped data. A Double is copied into a new one-element array.
        if (data instanceof double[])
            return (double[])data;
        else if (data instanceof java.lang.Double)
            return makeDoubleArray((Double)data);
        else throw new Exception("Data is not a double array");
    }
    /**
     * Return the first element in a double array.
     * @param data double[]
     * @return double
     */
    public static double makeDouble(double[] data) throws Exception{
        return data[0];
    }
    /**
     * Converts a <code>double[]</code> into a <code>String</code>.
     * @param value double[]
     * @return String
     */
    public static String convertToText(double[] value) {
        int length = value.length;
        String retVal;
        // A single element prints without brackets through Double.toString, so {2.0} gives "2.0".
        // {1.0, 2.0} gives "[ 1.0 2.0 ]" and an empty array gives "[ ]".
        if (length == 1)
            retVal = convertToText(value[0]);
        else {
            int i;
            retVal = "[ ";
            for (i = 0; i < length; i++)
                retVal = retVal + String.valueOf(value[i]) + " ";
            retVal += "]";
        }
        return retVal;
    }
    /**
     * Returns whether the data is a String array.
     * @return boolean
     */
    public boolean isStringArray() {
        return isStringArray(fData);
    }
    /**
     * Returns whether the data is a String array.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isStringArray(Object data) {
        if (data instanceof String[])
            return true;
        else
            return false;
    }
    /**
     * Returns the data as an String[]. This method only should be called
     * if (isStringArray).
     * @return java.lang.String[]
     */
    public String[] makeStringArray() throws Exception{
        return makeStringArray(fData);
    }
    /**
     * Joins the elements of a String array, separated by newlines.
     * @param value java.lang.String[]
     * @return String
     */
    public static String convertToText(String[] value) {
        String ret = "";
        String newLine = "\n";
        if (value == null) {
            ret = "";
        } else if (value.length > 0) {
            int i;
            // Stops one short so the last element gets no newline: {"a", "b"} gives "a\nb". An
            // empty or null array gives "".
            for (i = 0; i<value.length-1; i++) {
                ret += value[i] + newLine;
            }
            ret += value[i];
        }
        return ret;
    }
    /**
     * Converts a <code>String[]</code> into a <code>char[][]</code>.
     * @param data String[]
     * @return char[][]
     */
    public static char[][] makeCharacterArray2d(String[] data) {
        int length = data.length;
        int i;
        char[][] retVal = new char[length][];
        for (i = 0; i < length; i++) {
            // A null element throws NullPointerException.
            retVal[i] = data[i].toCharArray();
        }
        return retVal;
    }
    /**
     * Returns whether the data is a character array.
     * @return boolean
     */
    public boolean isCharacterArray() {
        return isCharacterArray(fData);
    }
    /**
     * Returns whether the data is a character array.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isCharacterArray(Object data) {
        if (data instanceof char[])
            return true;
        else
            return false;
    }
    /**
     * Return the first element in a character array.
     * @param data char[]
     * @return char
     */
    public static char makeCharacter(char[] data) throws Exception{
        return data[0];
    }
    /**
     * Returns the data as an char[]. This method only should be called
     * if (isCharacterArray()).
     * @exception Exception If the data is not a character array.
     * @return char[]
     */
    public char[] makeCharacterArray() throws Exception{
        return makeCharacterArray(fData);
    }
    /**
     * Returns the data as an char[]. This method only should be called
     * if (isCharacterArray()).
     * @param data java.lang.Object
     * @exception Exception If the data is not a character array.
     * @return char[]
     */
    public static char[] makeCharacterArray(Object data) throws Exception{
        // A char[] is returned as the same reference, so changes show in the wrapped data. A
        // String or Character gives a new array.
        if (data instanceof char[])
            return (char[])data;
        else if (data instanceof java.lang.String)
            return ((String)data).toCharArray();
        else if (data instanceof java.lang.Character)
            return (new char[]{((Character)data).charValue()});
        else throw new Exception("Data is not a character array"); 
    }
    /**
     * Convert a character array to a string.
     * @param value char[]
     * @return String
     */
    public static String convertToText(char[] value) {
        return new String(value);
    }
    /**
     * Convert a character to a string.
     * @param value Character
     * @return String
     */
    public static String convertToText(Character value) {
        return value.toString();
    }
    /**
     * Returns whether the data is a character array (2D).
     * @param data java.lang.Object
     * @return boolean
     */
    public boolean isCharacterArray2d(Object data) {
        if (data instanceof char[][])
            return true;
        else
            return false;
    }
    /** 
     * Converts a 2 dimensional <code>char</code> array into a String,
     * with a newline after each row.
     * @param value char[][]
     * @return String
     */
    public static String convertToText(char[][] value) {
        String ret = "";
        String newLine = "\n";
        // Unlike convertToText(String[]), every row, including the last, is followed by a newline.
        // So {"a","b"} gives "a\nb\n", which makeStringArray(String) splits back into the same two
        // rows because it ignores trailing breaks.
        for (int i = 0; i<value.length; i++) {
            ret += new String(value[i]) + newLine;
        }
        return ret;
    }
    /**
     * Returns the 2 dimensional <code>char</code> array, or an empty
     * one if it is null.
     * @param data char[][]
     * @return char[][]
     */
    public static char[][] makeCharacterArray2d(char[][] data) { 
        if(data == null)
            return new char[0][0];
        else
            return data;
    }
    /**
     * Converts 2 dimensional <code>char</code> array into a 
     * <code>String[]</code>.
     * @param data char[][]
     * @return String[]
     */
    public static String[] makeStringArray(char[][] data) {
        String[] retVal = new String[data.length];
        int i;
        for (i = 0; i < data.length; i++)
            retVal[i] = new String(data[i]);
        return retVal;
    }
   /**
     * Returns whether the data is a java.lang.Object array.
     * @return boolean
     */
    public boolean isObjectArray() {
        return isObjectArray(fData);
    }
    /**
     * Returns whether the data is a java.lang.Object array.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isObjectArray(Object data) {
        if (data instanceof java.lang.Object[])
            return true;
        else
            return false;
    }
    /**
     * Returns the data as an java.lang.Object[]. This method only should be called
     * if (isObjectArray).
     * @exception ClassCastException If the data cannot be cast.
     * @return java.lang.Object[]
     */
    public Object[] makeObjectArray() throws Exception{
        return makeObjectArray(fData);
    }
    /**
     * Returns the data as an java.lang.Object[]. This method only should be called
     * if (isObjectArray).
     * @param data java.lang.Object
     * @exception ClassCastException If the data cannot be cast.
     * @return java.lang.Object[]
     */
    public static Object[] makeObjectArray(Object data) throws Exception{
        // Null comes back as null. Any array of a reference type, such as String[], passes the
        // cast.
        return ((Object[])data); 
    }
    /**
     * Converts java.lang.Object[] into a String.
     * @param value java.lang.Object[]
     * @return String
     */
    public static String convertToText(Object[] value) {
        return "[cell array]";
    }
    /**
     * Returns whether the data is a MLArrayRef.
     * @return boolean
     */
    public boolean isArrayRef() {
        return isArrayRef(fData);
    }
    /**
     * Returns whether the data is a MLArrayRef.
     * @param data java.lang.Object
     * @return boolean
     */
    public static boolean isArrayRef(Object data) {
        if (data instanceof com.mathworks.jmi.types.MLArrayRef)
            return true;
        else
            return false;
    }
    /**
     * Returns the data as an MLArrayRef. This method only should be called
     * if (isArrayRef).
     * @exception ClassCastException If the data cannot be cast.
     * @return MLArrayRef
     */
    public MLArrayRef makeArrayRef() throws Exception{
        return makeArrayRef(fData);
    }
    /**
     * Returns the data as an MLArrayRef. This method only should be called
     * if (isArrayRef).
     * @param data java.lang.Object
     * @exception ClassCastException If the data cannot be cast.
     * @return MLArrayRef
     */
    public static MLArrayRef makeArrayRef(Object data) throws Exception{
        return (MLArrayRef)data;
    }
    /**
     * Converts an MLArrayRef into a String.
     * @param value MLArrayRef
     * @return String
     */
    public static String convertToText(MLArrayRef value) {
        return value.toString();
    }
    /**
     * Returns the text representation of the data represented by this object.
     * @return String
     */
    public String convertToText() {
        return convertToText(fData);
    }
    /**
     * Returns the text representation of the object represented by this object.
     * @param data java.lang.Object
     * @return String
     */
    public static String convertToText(Object data) {
        String retVal = "";
        if ( data == null)
            return "";
        // Only the types listed are converted. Any other type, such as Integer or Boolean, yields
        // an empty string.
        if (data instanceof String)
            retVal = convertToText( (String)data);
        else if (data instanceof double[])
            retVal = convertToText( (double[])data);
        else if (data instanceof MLArrayRef)
            retVal = convertToText( (MLArrayRef)data);
        else if (data instanceof String[])
            retVal = convertToText( (String[])data);
        else if (data instanceof Double)
            retVal = convertToText( (Double)data);
        else if (data instanceof char[][])
            retVal = convertToText( (char[][])data);
        else if (data instanceof char[])
            retVal = convertToText( (char[])data);
        else if (data instanceof Character)
            retVal = convertToText( (Character)data);
        else
            return "";
        return retVal;
    }
    /**
     * String representing the data represented by this object.
     * @param data java.lang.Object
     * @return String[]
     */
    public static String[] makeStringArray(Object data) {
        // Null gives an empty array, and a String[] is returned as the same reference. An
        // unsupported type gives a one-element array holding "".
        if (data == null)
            return new String[0];
        else if (data instanceof String[])
            return (String[])data;
        else if (data instanceof String)
            return makeStringArray ((String)data);
        else if (data instanceof char[][])
            return makeStringArray ((char[][])data);
        else
            return new String[] {convertToText(data)};
    }
    /**
     * char[][] representing the data represented by this object.
     * @param data java.lang.Object
     * @return char[][]
     */
    public static char[][] makeCharacterArray2d(Object data) {
        // Types other than String, String[] and char[][] go through convertToText(Object) and are
        // then split into lines. So {1.0, 2.0} gives one row "[ 1.0 2.0 ]", and an unsupported
        // type, whose text is "", gives zero rows.
        if (data == null)
            return new char[0][0];
        else if (data instanceof String)
            return makeCharacterArray2d((String)data);
        else if (data instanceof String[])
            return makeCharacterArray2d((String[])data);
        else if (data instanceof char[][])
            return makeCharacterArray2d((char[][])data);
        else
            return makeCharacterArray2d (convertToText(data));
    }
    /**
     * Returns the type of data represented by this object.
     * @return String
     */
    public String returnType() {
        return returnType(fData);
    }
    /**
     * Returns the type of data represented by this object.
     * @param data java.lang.Object
     * @return String
     */
    public static String returnType(Object data) {
        // Order matters here. A one-element double[] reports "Double" and a one-character String
        // reports "Character" because those checks come first. String[] is tested before Object[]
        // since it is also an Object[]. A char[] of any other length, a char[][] and an MLArrayRef
        // report "Type not found".
        if (isNull(data)) {
            return "Null";
        } else if (isDouble(data)) {
            return "Double";
        } else if(isCharacter(data)) {
            return "Character";
        } else if (isString(data)) {
            return "String";
        } else if (isDoubleArray(data)) { 
            return "Double Array";
        } else if (isStringArray(data)) {
            return "String Array";
        } else if (isObjectArray(data)) {
            return "Object Array";
        } else {
             return "Type not found";
        }
    }
    /**
     * str2num returns the double[] representation of a String.  
     * @param data String
     * @return double[]
     */    
    public static double[] str2num(String data) throws java.lang.NumberFormatException {
        // Brackets and commas become spaces, and tokens are split on single spaces, with runs of
        // spaces collapsed by the trim: "[1, 2.5]" gives {1.0, 2.5}. Null or empty input throws,
        // but "[]" or "   " leaves nothing to parse and returns an empty array. A token that
        // Double cannot parse, including one holding a tab or newline, throws
        // NumberFormatException.
        if (data == null || data.length() == 0) throw new java.lang.NumberFormatException("String must not be empty");
        //Remove unwanted characters
        String dataSub =
	        data.replace('[',' ').replace(']',' ').replace(',',' ').trim();        //remove [ and ]
        //Are we finished yet?
        int numEles = 0;
        Vector doubles = new Vector(15);
        String subString = "0.0";
        int blank = -1;
        // flag marks the last token, the one with no space after it, and ends the loop once that
        // token is read.
        boolean flag = false;
        while (dataSub.length() > 0 && flag == false) {
            blank = dataSub.indexOf(" ");
            if (blank < 0) {
                blank = dataSub.length();
                flag = true;
            }
            subString = dataSub.substring(0, blank);
            doubles.addElement(new Double(subString));
            if (flag == false)
                dataSub = dataSub.substring(blank).trim ();
            numEles++;
        }
        double[] dataArr = new double[doubles.size()];
        for (int i = 0; i < dataArr.length; i++)
            dataArr[i] = ((Double)doubles.elementAt(i)).doubleValue();
        return dataArr;
    }    
    /**
     * Convert an array of doubles into a String
     * @param data double[]
     * @return String
     */    
    public static String num2str(double[] data) {
        // "###0.00" always prints two decimals: {3.14159, 0.5} gives "[ 3.14 0.50 ]", and an empty
        // array gives "[ ]".
        return num2str(data, TWO_DIGIT_FORMAT);
    }
    /**
     * Convert an array of doubles into a String using the specified formatter
     * @param data double[]
     * @param formatter
     * @return String
     */    
    public static String num2str(double[] data,
                                 DecimalFormat formatter) {
        String compoundString = "[ ";
        for (int i = 0; i < data.length; i++) {
            String sub = formatter.format(data[i]).toString();
            compoundString = compoundString + sub + " ";           
        }
        compoundString += "]";
        return compoundString;
    }      
    /**
     * equals returns true if two doubles arrays are equal.
     * @param data double[]
     * @param data1 double[]
     * @return boolean
     */
    public static boolean equals(double[] data, double[] data1) {
        boolean result = true;
        if (data.length == data1.length) {
            int i = 0;
            while (i < data.length && result == true) {
                // Compares with ==, so arrays holding NaN are never equal and 0.0 equals -0.0. The
                // Double branch of equals(Object, Object) uses Double.equals, which treats both of
                // these the other way round.
                result = data[i] == data1[i];
                i++;
            }
        } else 
            result = false;
        return result;
    }
    /**
     * allEqual returns true if every element of the list equals the first one.
     * @param list Object[]
     * @return boolean
     */
    public static boolean allEqual ( Object[] list ) {
        // An empty or one-element list gives true, and a null list throws NullPointerException.
        // Elements of types that equals(Object, Object) does not handle never match, even when
        // they are the same object.
        boolean equal = true;
        for (int i = 1; i < list.length; i++) { 
            equal = equals( list[0], list[i]);
            if ( !equal ) {
                break;
            }
        }
        return equal;
    }
    /**
     * equals returns true if the encapsulated data is equal to the data
     * passed in. Currently supported are String, String[], double[], and 
     * Double.
     * @param data Object
     * @return boolean
     */
    @Override
    public boolean equals(Object data) {
        // The argument is compared with the wrapped data itself, so passing another MatlabData
        // gives false even when both wrap equal values.
        return equals (fData, data);
    }
    /**
     * equals returns true if the two data are equal. Currently supported are 
     * String, String[], double[], and Double.
     * @param data1 Object
     * @param data2 Object
     * @return boolean
     */
    public static boolean equals(Object data1, Object data2) {
        // Only matching pairs of String, double[], String[] or Double can be equal. Any other
        // pair, including two nulls or two char[], gives false.
        if (data1 instanceof String && data2 instanceof String) {;
            if (((String)data1).equals((String)data2))
                return true;
        }
        if (data1 instanceof double[] && data2 instanceof double[]) {
            if (equals((double[])data1, (double[])data2)) 
                return true;
        }
        if (data1 instanceof String[] && data2 instanceof String[]) {
            if (equals ((String[])data1, (String[])data2)) 
                return true;
        }
        if (data1 instanceof Double && data2 instanceof Double) {
            if (((Double)data1).equals ((Double)data2)) 
                return true;
        }
        return false;
    }
    /**
     * equals returns true if two String arrays are equal.
     * @param data String[]
     * @param data1 String[]
     * @return boolean
     */
    public static boolean equals(String[] data, String[] data1) {
        if (data.length != data1.length) return false;
        for (int i = 0; i < data.length; i++)
            if (data[i].equals (data1[i]) == false) return false;
        return true;
    }
    /**
     * max returns elementwise max of two double arrays.
     * @param data double[]
     * @param data1 double[]
     * @return double[]
     */
    public static double[] max(double[] data, double[] data1) {
        // The first array is overwritten in place and returned. When the lengths differ it is
        // returned unchanged.
        if (data.length == data1.length) {
            for (int i = 0; i < data.length; i++)
                data[i] = max(data[i], data1[i]);
        }
        return data;
    }
    /**
     * max returns elementwise max of a double array and a double.
     * @param data double[]
     * @param data1 double
     * @return double[]
     */
    public static double[] max(double[] data, double data1) {
        // Overwrites data in place and returns that same array.
        for (int i = 0; i < data.length; i++)
            data[i] = max(data[i], data1);
        return data;
    }
    /**
     * max returns max of two doubles.
     * @param data double
     * @param data1 double
     * @return double
     */    
    public static double max(double data, double data1) {
        // When either value is NaN the comparison is false and data1 is returned, so max(NaN, 1)
        // is 1 but max(1, NaN) is NaN.
        if (data > data1)
            return data;
        else 
            return data1;
    }
    /**
     * min returns elementwise min of two double arrays.
     * @param data double[]
     * @param data1 double[]
     * @return double[]
     */    
    public static double[] min(double[] data, double[] data1) {
        // The first array is overwritten in place and returned. When the lengths differ it is
        // returned unchanged.
        if (data.length == data1.length) {
            for (int i = 0; i < data.length; i++)
                data[i] = min(data[i], data1[i]);
        }
        return data;
    }
    /**
     * min returns elementwise min of a double array and a double.
     * @param data double[]
     * @param data1 double
     * @return double[]
     */    
    public static double[] min(double[] data, double data1) {
        // Overwrites data in place and returns that same array.
        for (int i = 0; i < data.length; i++)
            data[i] = min(data[i], data1);
        return data;
    }
    /**
     * min returns min of two doubles.
     * @param data double
     * @param data1 double
     * @return double
     */    
    public static double min(double data, double data1) {
        // When either value is NaN the comparison is false and data1 is returned, so min(NaN, 1)
        // is 1 but min(1, NaN) is NaN.
        if (data < data1)
            return data;
        else 
            return data1;
    }
    
    /**
     * Counts the lines makeStringArray(String) will produce. A CRLF pair counts as one break and a
     * lone CR or LF as one break. Trailing breaks are ignored, so "a\nb\n" gives 2 and "a\n\nb"
     * gives 3.
     */
    private static int getLineCount(String text) {
        // flag is true while at the start of a line. The first character of a line adds one line,
        // and so does a break seen at a line start.
        boolean flag = true;
        int ndx = 0;
        int lineCnt = 0;
        int length = text.length();

        //Early return for possible trivial case
        if (length == 0) return 0;

        //check to see if there are trailing newlines.  If so, ignore them
        while (length > 0 && (text.charAt(length - 1) == '\n' || text.charAt(length - 1) == '\r'))
            length--;
        // If the text holds nothing but breaks, the full length is restored so each break counts
        // as one empty line: "\n\n" gives 2 rather than 0.
        if (length == 0) length = text.length();

        //for each character
        while (ndx < length)
        {
            //if we have a CRLF
            if (ndx + 1 < length && text.charAt(ndx) == '\r' && text.charAt(ndx + 1) == '\n')
            {
                // count an empty line
                if (flag)
                    lineCnt++;
                flag = true;
                // Steps over the LF of a CRLF pair so the pair is not counted as two breaks.
                ndx++;
            }
            else if (text.charAt(ndx) == '\n' || text.charAt(ndx) == '\r')
            {
                // count an empty line
                if (flag)
                    lineCnt++;
                flag = true;
            }
            else
            {
                // not a line break
                if (flag)
                {
                    lineCnt++;
                    flag = false;
                }
            }
            ndx++;
        }
        return lineCnt;
    }
}
