/*
 * Stand-in for the host comparison tool's parameter "the source control data of a merge" (com.mathworks.comparisons.scm.CParameterSourceControlMergeData).
 */
package com.mathworks.comparisons.scm;

public final class CParameterSourceControlMergeData {
    private static final CParameterSourceControlMergeData INSTANCE = new CParameterSourceControlMergeData();

    private CParameterSourceControlMergeData() {
    }

    public static CParameterSourceControlMergeData getInstance() {
        return INSTANCE;
    }
}
