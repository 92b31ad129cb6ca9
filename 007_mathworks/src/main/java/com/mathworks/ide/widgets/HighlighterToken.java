package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;

/**
 * The style and bounds of a token that a <code>Highlighter</code> scanned.
 *
 * @see Highlighter#getNextToken
 */
public class HighlighterToken {
    private MWStyle fStyle;
    private int fStart;
    private int fEnd;

    public MWStyle getStyle() {
        return fStyle;
    }

    public void setStyle(MWStyle style) {
        fStyle = style;
    }

    public int getStart() {
        return fStart;
    }

    public void setStart(int start) {
        fStart = start;
    }

    public int getEnd() {
        return fEnd;
    }

    public void setEnd(int end) {
        fEnd = end;
    }
}
