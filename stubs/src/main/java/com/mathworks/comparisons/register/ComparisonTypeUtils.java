/*
 * Stand-in for the host comparison tool's helpers for kinds of comparison
 * (com.mathworks.comparisons.register.ComparisonTypeUtils).
 */
package com.mathworks.comparisons.register;

import com.mathworks.comparisons.register.datatype.CDataTypeFile;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

public final class ComparisonTypeUtils {
    private ComparisonTypeUtils() {
    }

    /** Whether the kind compares the items as text, as the plain file comparison does. */
    public static boolean isTextComparisonType(ComparisonType type) {
        return type.getDataType() == CDataTypeFile.getInstance();
    }

    /** Whether the kind is the plain XML comparison (of XML data, not of a kind of XML file). */
    public static boolean isBasicXMLComparisonType(ComparisonType type) {
        return type.getDataType() == CDataTypeXML.getInstance();
    }
}
