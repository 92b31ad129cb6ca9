package com.mathworks.mde.difftool;

/**
 * The DiffReportImplementor interface defines the method used to propagate messages (HTML, etc.)
 * to the underlying GUI for continued UI processing.
 */
public interface DiffReportImplementor {
    void showUnsavedChangesDiff(String absoluteFileName, String originalText, int numChars);

    /**
     * numChars is the report's column width; DiffToolControl computes it from the longest line.
     */
    void showFileDiff(String leftFileName, String rightFileName, int numChars);

    void showHTMLReport(String html, String title);
}
