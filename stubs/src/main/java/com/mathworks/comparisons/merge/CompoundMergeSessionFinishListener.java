/*
 * Stand-in for the host comparison tool's listener to the end of a source-control merge session
 * (com.mathworks.comparisons.merge.CompoundMergeSessionFinishListener): tells the source control
 * tool's merge data (its post-merge action, when it is one that listens) how the session ended.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.scm.SourceControlMergeData;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;

public class CompoundMergeSessionFinishListener {
    private final ComparisonParameterSet fParameters;

    public CompoundMergeSessionFinishListener(ComparisonParameterSet parameters) {
        fParameters = parameters;
    }

    public void mergeSessionFinished(boolean accepted) {
        if (!SourceControlMergeDataUtils.hasMergeData(fParameters)) {
            return;
        }
        SourceControlMergeData data = SourceControlMergeDataUtils.getMergeData(fParameters);
        if (accepted && data.getPostMergeAction() instanceof Runnable) {
            ((Runnable) data.getPostMergeAction()).run();
        }
    }
}
