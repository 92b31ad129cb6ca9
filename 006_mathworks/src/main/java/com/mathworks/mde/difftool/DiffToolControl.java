package com.mathworks.mde.difftool;

import java.io.File;

/**
 * The DiffToolControl provides the functions necessary to launch the Java GUI from MATLAB.
 */
public abstract class DiffToolControl {

    private DiffReportImplementor fDiffReportImplementor;

    protected DiffToolControl() {
        // Every control shares the single DiffReportGroup as its implementor.
        setDiffReportImplementor(DiffReportGroup.getInstance());
    }

    private void setDiffReportImplementor(DiffReportImplementor diffReportImplementor) {
        fDiffReportImplementor = diffReportImplementor;
    }

    public abstract void updateActionStatus();

    /**
     * The left file's length, floored at 40, becomes the minimum for the right file. The result is
     * the larger of the two, kept within 40 to 80. Example: longest lines of 52 and 65 give 65.
     */
    protected void showDiff(final File leftFile, final File rightFile) {
        // Use the longest line of both sides, within the allowed bounds.
        final int numChars = DiffToolUtils.getLineLength(rightFile.getAbsolutePath(),
                                                         DiffToolUtils.getLineLength(leftFile.getAbsolutePath(), 0));
        fDiffReportImplementor.showFileDiff(leftFile.getAbsolutePath(), rightFile.getAbsolutePath(), numChars);
    }

    /**
     * The left side is in-memory text and the right side is the file on disk. Only the file's path
     * is passed on.
     */
    protected void showUnsavedChangesDiff(final String leftText, final File rightFile) {
        // Use the longest line of both sides, within the allowed bounds.
        final int numChars = DiffToolUtils.getLineLength(rightFile.getAbsolutePath(),
                                                         DiffToolUtils.getLineLength(leftText));
        fDiffReportImplementor.showUnsavedChangesDiff(rightFile.getAbsolutePath(), leftText, numChars);
    }

}
