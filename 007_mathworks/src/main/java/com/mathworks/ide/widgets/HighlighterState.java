package com.mathworks.ide.widgets;

/**
 * A position in the stream of tokens that a <code>Highlighter</code> scans.
 *
 * @see Highlighter#createState
 */
public interface HighlighterState {
    /**
     * Return whether the last token scanned reached the end of the text.
     */
    boolean isAtEndOfFile();
}
