/*
 * Matches metadata files of the "LabelDataFixed" kind by handing that name to MetadataTypeChecker,
 * which does the matching.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData;

import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.MetadataTypeChecker;

/**
 * Identifies metadata files of the "LabelDataFixed" type.
 */
public class LabelDataChecker extends MetadataTypeChecker {

    public LabelDataChecker() {
        super("LabelDataFixed");
    }
}
