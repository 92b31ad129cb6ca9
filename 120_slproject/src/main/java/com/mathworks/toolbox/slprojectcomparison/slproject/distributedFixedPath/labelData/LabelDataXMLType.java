/*
 * Defines a comparison data type named "LabelFixedData" on top of the XML data type. The
 * label-data plugin and the customization manager both recognize label comparisons by this type.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

/**
 * Comparison data type for LabelData plugin.
 */
public class LabelDataXMLType extends ComparisonDataType
{

    public LabelDataXMLType()
    {
        super("LabelFixedData", CDataTypeXML.getInstance());
    }
}
