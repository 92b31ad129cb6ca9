package com.mathworks.ide.widgets;

/**
 * The position of <code>MScanner</code> in a range of M code, and the last token it scanned.
 */
class MScannerState {
    private char[] fBuf;
    private int fPos;
    private int fEnd;
    private boolean fCRIsWhiteSpace;
    private boolean fAtEndOfFile;
    private int fTokenStart;
    private int fTokenEnd;
    private int fTokenType;
    // Whether a quote here ends an operand (a transpose) rather than starting a string.
    private boolean fAfterOperand;
    // Whether only whitespace has been seen on the current line.
    private boolean fAtLineStart;
    // The depth of open parentheses, brackets and braces, where "end" is an index.
    private int fNesting;

    MScannerState(boolean crIsWhiteSpace) {
        init(new char[0], 0, 0, crIsWhiteSpace);
    }

    /**
     * Scan <code>buf</code> from <code>start</code> up to <code>end</code>. The buffer is used, not
     * copied.
     */
    MScannerState(char[] buf, int start, int end, boolean crIsWhiteSpace) {
        init(buf, start, end, crIsWhiteSpace);
    }

    void init(char[] buf, int start, int end, boolean crIsWhiteSpace) {
        fBuf = buf;
        fPos = start;
        fEnd = Math.min(end, buf.length);
        fCRIsWhiteSpace = crIsWhiteSpace;
        fAtEndOfFile = fPos >= fEnd;
        fTokenStart = start;
        fTokenEnd = start;
        fTokenType = MScanner.EOF;
        fAfterOperand = false;
        fAtLineStart = true;
        fNesting = 0;
    }

    void copyFrom(MScannerState o) {
        fBuf = o.fBuf;
        fPos = o.fPos;
        fEnd = o.fEnd;
        fCRIsWhiteSpace = o.fCRIsWhiteSpace;
        fAtEndOfFile = o.fAtEndOfFile;
        fTokenStart = o.fTokenStart;
        fTokenEnd = o.fTokenEnd;
        fTokenType = o.fTokenType;
        fAfterOperand = o.fAfterOperand;
        fAtLineStart = o.fAtLineStart;
        fNesting = o.fNesting;
    }

    boolean isAtEndOfFile() {
        return fAtEndOfFile;
    }

    int getTokenStart() {
        return fTokenStart;
    }

    int getTokenEnd() {
        return fTokenEnd;
    }

    int getTokenType() {
        return fTokenType;
    }

    char[] getBuf() {
        return fBuf;
    }

    int getPos() {
        return fPos;
    }

    int getEnd() {
        return fEnd;
    }

    boolean isCRWhiteSpace() {
        return fCRIsWhiteSpace;
    }

    boolean isAfterOperand() {
        return fAfterOperand;
    }

    boolean isAtLineStart() {
        return fAtLineStart;
    }

    int getNesting() {
        return fNesting;
    }

    void setNesting(int nesting) {
        fNesting = Math.max(0, nesting);
    }

    void setAtLineStart(boolean atLineStart) {
        fAtLineStart = atLineStart;
    }

    void setAfterOperand(boolean afterOperand) {
        fAfterOperand = afterOperand;
    }

    /**
     * Record the token from the current position to <code>end</code> and move past it.
     */
    void setToken(int type, int end) {
        fTokenType = type;
        fTokenStart = fPos;
        fTokenEnd = end;
        fPos = end;
        fAtEndOfFile = fPos >= fEnd;
    }

    void setEndOfFile() {
        fTokenType = MScanner.EOF;
        fTokenStart = fPos;
        fTokenEnd = fPos;
        fAtEndOfFile = true;
    }
}
