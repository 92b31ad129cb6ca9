package com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;

/**
 * Comparison Data Type describing project archives, based on the binary data type.
 */
public class ProjectArchiveComparisonDataType extends ComparisonDataType {

    /**
     * Named "ProjectArchive" and based on the binary type; the customization managers match it by
     * equals.
     */
    public ProjectArchiveComparisonDataType() {
        super("ProjectArchive", CDataTypeBinary.getInstance());
    }
}
