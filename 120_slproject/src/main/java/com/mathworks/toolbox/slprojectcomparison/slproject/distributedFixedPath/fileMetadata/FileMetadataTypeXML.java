/*
 * Declares the "ProjectFixedMetadata" data type on the XML data type; MetadataCustomizationManager
 * tests for this class to decide where its customizations apply.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

public class FileMetadataTypeXML extends ComparisonDataType {

    public FileMetadataTypeXML() {
        super("ProjectFixedMetadata", CDataTypeXML.getInstance());
    }
    
}
