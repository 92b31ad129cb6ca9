/*
 * Stand-in for the host comparison tool's xml file data type
 * (com.mathworks.comparisons.register.datatype.CDataTypeXML).
 */
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public class CDataTypeXML extends ComparisonDataType {
    private static final CDataTypeXML INSTANCE = new CDataTypeXML();

    protected CDataTypeXML() {
        super("XML file", CDataTypeFile.getInstance());
    }

    public static CDataTypeXML getInstance() {
        return INSTANCE;
    }
}
