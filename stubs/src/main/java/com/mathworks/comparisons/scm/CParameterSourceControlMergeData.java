/*
 * Stand-in for the host comparison tool's parameter "the source control data of a merge" (com.mathworks.comparisons.scm.CParameterSourceControlMergeData).
 */
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterSourceControlMergeData extends ComparisonParameter {
    private static final CParameterSourceControlMergeData INSTANCE = new CParameterSourceControlMergeData();

    private CParameterSourceControlMergeData() {
        super("SourceControlMergeData", SourceControlMergeData.class);
    }

    public static CParameterSourceControlMergeData getInstance() {
        return INSTANCE;
    }
}
