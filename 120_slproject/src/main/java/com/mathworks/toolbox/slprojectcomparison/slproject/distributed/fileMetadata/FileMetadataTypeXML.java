/*
 * Defines the ProjectMetadata comparison data type on top of the XML data type.
 * MetadataCustomizationManager recognises metadata comparisons by this class.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

/**
 * XML-based comparison data type for project metadata.
 */
public class FileMetadataTypeXML extends ComparisonDataType {
    public FileMetadataTypeXML() {
        super("ProjectMetadata", CDataTypeXML.getInstance());
    }
}
