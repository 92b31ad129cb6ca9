/*
 * Stand-in for the host comparison tool's helpers for a merge started by source control
 * (com.mathworks.comparisons.scm.SourceControlMergeDataUtils).
 */
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.param.ComparisonParameterSet;

public final class SourceControlMergeDataUtils {
    private SourceControlMergeDataUtils() {
    }

    /** The merge data that source control handed in, or null. */
    public static SourceControlMergeData getMergeData(ComparisonParameterSet parameters) {
        return (SourceControlMergeData) parameters.getValue(CParameterSourceControlMergeData.getInstance());
    }

    /** Whether source control started the comparison as a merge and handed its data in. */
    public static boolean hasMergeData(ComparisonParameterSet parameters) {
        return parameters.hasParameter(CParameterSourceControlMergeData.getInstance())
                && parameters.getValue(CParameterSourceControlMergeData.getInstance()) != null;
    }
}
