package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData;

import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataTypeChecker;

/**
 * LabelDataChecker is a checker that checks to see if an XML file is a label data metadata file.
 */
public class LabelDataChecker extends MetadataTypeChecker {

    /**
     * Label data files are recognised by the "LabelData" type name passed to the base checker.
     */
    public LabelDataChecker() {
        super("LabelData");
    }
}
