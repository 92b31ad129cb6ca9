/*
 * Names the monolithic metadata data type and bases it on the generic XML data type, so such files
 * are handled as XML.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

public class MonolithicMetadataXMLDataType extends ComparisonDataType {

    private static final String NAME = "Project Monolithic Metadata";

    public MonolithicMetadataXMLDataType() {
        super(NAME, CDataTypeXML.getInstance());
    }
}
