/*
 * Implements source-control merge data that carries nothing: all five getters return null, so any
 * caller gets null for the base, mine, theirs and target file information and for the post-merge
 * action, and must check before using them.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.PostMergeAction;
import com.mathworks.comparisons.scm.SourceControlMergeData;

public class NullSourceControlMergeData implements SourceControlMergeData {

    @Override
    public FileInformation getBaseFileInformation() {
        return null;
    }

    @Override
    public FileInformation getMineFileInformation() {
        return null;
    }

    @Override
    public FileInformation getTheirsFileInformation() {
        return null;
    }

    @Override
    public FileInformation getTargetFileInformation() {
        return null;
    }

    @Override
    public PostMergeAction getPostMergeAction() {
        return null;
    }

}
