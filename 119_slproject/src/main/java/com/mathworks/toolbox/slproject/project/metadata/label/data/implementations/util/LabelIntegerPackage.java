/*
 * Holds an optional long value with an optional type name and converts the pair to and from one
 * text form. That form is the number alone, or the number, a colon and the type, with "null"
 * written when there is no number. The String constructor and deSerialize parse through convert,
 * which turns format errors into NumberParsingException. equals and hashCode both compare value
 * and type, treating null as a value of its own.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.util;

import com.mathworks.toolbox.slproject.Exceptions.NumberParsingException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.IntegerLabelDataHandler;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A wrapper class for storing typed integer data in the metadata.
 * 
 */
public class LabelIntegerPackage {
    
    private final String fType;
    
    private final Long fData;  // allows null for no-data
    
    private static final String SEP = ":";
    
    /**
     * Parses the whole text as a long with no type; null text gives a package with no value.
     */
    public LabelIntegerPackage(final String data) throws ProjectException {
        this(convert(data));
    }
    
    public LabelIntegerPackage(final Long data) {
        fData = data;
        fType = null;
    }
    
    public LabelIntegerPackage(final Long data, final String type) {
        // Data is allowed be null.
        if (data == null) {
            fData = null;
        } else {
            fData = data;
        }
        fType = type;
    }
    
    private static Long convert(final String data) throws ProjectException {
        if (data == null) {
            return null;
        }
        
        try {
            // Long.parseLong accepts only a signed whole number: "12" gives 12. Text such as
            // "1.5", "12:int8" or the out-of-range "9223372036854775808" reaches the catch.
            return Long.parseLong(data);
        } catch (NumberFormatException nfe) {
           throw new NumberParsingException(data, new IntegerLabelDataHandler().getTypeName(), nfe);
        }
    }
    
    public String getType() {
        return fType;
    }
    
    public Long getData() {
        return fData;
    }

    public String serialize() {
        String result;
        
        if (fType != null) {
            // For example, value 5 with type "int32" gives "5:int32", no value with type "int32"
            // gives "null:int32", and value 5 with no type gives "5".
            result = String.valueOf(getData()) + SEP + getType();
        } else {
            result = String.valueOf(getData());
        }
        
        return result;
    }
    
    /**
     * Precondition: data must not be null, since equals is called on it directly. Reverses
     * serialize: "null" gives an empty package, text without a colon is parsed whole, and other
     * text is split at the first colon.
     */
    public static LabelIntegerPackage deSerialize(final String data) throws ProjectException {
        
        if (data.equals("null")) {
            return new LabelIntegerPackage((Long) null, (String) null);
        }
        
        if (!data.contains(SEP)) {
            return new LabelIntegerPackage(data);
        }
        
        final int colonIndex = data.indexOf(SEP);
        String integerData = data.substring(0, colonIndex);
        // The type is everything after the first colon, so "3:a:b" has type "a:b" and "3:" has an
        // empty type.
        String type = data.substring(colonIndex + 1, data.length());
        
        Long longData;
        if (integerData.contentEquals("null")) {
            longData = null;
        } else {
            longData = convert(integerData);
        }
        
        return new LabelIntegerPackage(longData, type);
    }
    
    /**
     * Returns a one-element array for a value and an empty array for none, e.g. 5 gives {5} and
     * null gives {}.
     */
    public long[] getValueForMATLAB() {
        if (fData != null) {
            return new long[] { fData };
        } else {
            return new long[] { };
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof LabelIntegerPackage)) {
            return false;
        }
        
        final LabelIntegerPackage lip = (LabelIntegerPackage)obj;
        
        return areNullablesEqual(this.fData, lip.fData) 
                && areNullablesEqual(this.fType, lip.fType);
    }
    
    private static boolean areNullablesEqual(final Object a, final Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }
    
    @Override
    public int hashCode() {
        // Appends the two null flags after the fields. Equal packages share fields and flags, so
        // the hash agrees with equals.
        return new HashCodeBuilder()
                .append(fData)
                .append(fType)
                .append(fData == null)
                .append(fType == null)
                .toHashCode();
    }
    
    @Override
    public String toString() {
        // The %d conversion prints "null" when there is no value.
        return String.format("%s with data = %d and type = %s", super.toString(), fData, fType);
    }
    
}
