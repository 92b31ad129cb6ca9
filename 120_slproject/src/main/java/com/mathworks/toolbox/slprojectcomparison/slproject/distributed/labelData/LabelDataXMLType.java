package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

/**
 * Comparison data type to represent label data metadata files.
 */
public class LabelDataXMLType extends ComparisonDataType {

    /**
     * Label data is handled as a kind of XML data named "Label Data".
     */
    public LabelDataXMLType() {
        super("Label Data", CDataTypeXML.getInstance());
    }
}
