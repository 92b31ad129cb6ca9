/*
 * Stand-in for the host comparison tool's file data type
 * (com.mathworks.comparisons.register.datatype.CDataTypeFile).
 */
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public class CDataTypeFile extends ComparisonDataType {
    private static final CDataTypeFile INSTANCE = new CDataTypeFile();

    protected CDataTypeFile() {
        super("File", null);
    }

    public static CDataTypeFile getInstance() {
        return INSTANCE;
    }
}
