/*
 * Stand-in for the host comparison tool's binary file data type
 * (com.mathworks.comparisons.register.datatype.CDataTypeBinary).
 */
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public class CDataTypeBinary extends ComparisonDataType {
    private static final CDataTypeBinary INSTANCE = new CDataTypeBinary();

    protected CDataTypeBinary() {
        super("Binary file", CDataTypeFile.getInstance());
    }

    public static CDataTypeBinary getInstance() {
        return INSTANCE;
    }
}
