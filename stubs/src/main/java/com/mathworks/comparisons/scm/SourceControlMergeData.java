/*
 * Stand-in for the host comparison tool's source control data of a merge
 * (com.mathworks.comparisons.scm.SourceControlMergeData).
 */
package com.mathworks.comparisons.scm;

public interface SourceControlMergeData {
    FileInformation getBaseFileInformation();

    FileInformation getMineFileInformation();

    FileInformation getTheirsFileInformation();

    FileInformation getTargetFileInformation();

    PostMergeAction getPostMergeAction();
}
