package org.netbeans.editor;

/**
 * Stands in for the early NetBeans editor library's Syntax: a scanner that splits a char buffer
 * into tokens. Subclasses implement parseToken(), which reads buffer from offset up to stopOffset,
 * moves offset past the token and returns its id (null at the end of the buffer).
 */
public class Syntax {

    /** The state a scan starts in. */
    public static final int INIT = -1;

    /** Equality results of compareState. */
    public static final int EQUAL_STATE = 0;
    public static final int DIFFERENT_STATE = 1;

    protected int state = INIT;
    protected char[] buffer;
    protected int offset;
    protected int tokenOffset;
    protected int tokenLength;
    protected TokenContextPath tokenContextPath;
    protected boolean lastBuffer;
    protected int stopOffset;
    protected int stopPosition;
    protected TokenID supposedTokenID;

    /** A scanner state saved between buffers. */
    public interface StateInfo {
        int getState();
        void setState(int state);
        int getPreScan();
        void setPreScan(int preScan);
    }

    public static class BaseStateInfo implements StateInfo {
        private int state;
        private int preScan;

        public int getState() { return state; }

        public void setState(int state) { this.state = state; }

        public int getPreScan() { return preScan; }

        public void setPreScan(int preScan) { this.preScan = preScan; }

        public String toString() { return "state=" + state + ", preScan=" + preScan; }
    }

    /** Scans the next token; null when the buffer is used up. */
    public TokenID nextToken() {
        if (buffer == null || offset >= stopOffset) {
            tokenOffset = offset;
            tokenLength = 0;
            return null;
        }
        tokenOffset = offset;
        TokenID id = parseToken();
        tokenLength = offset - tokenOffset;
        if (id != null && tokenLength == 0 && offset < stopOffset) {
            offset++; // never stand still
            tokenLength = 1;
        }
        return id;
    }

    /** Overridden by subclasses; this one returns one token for the rest of the buffer. */
    protected TokenID parseToken() {
        offset = stopOffset;
        return null;
    }

    /** Loads a buffer to scan, starting in the given state (null: the initial state). */
    public void load(StateInfo stateInfo, char[] buffer, int offset, int len, boolean lastBuffer, int stopPosition) {
        this.buffer = buffer;
        this.offset = offset;
        this.tokenOffset = offset;
        this.tokenLength = 0;
        this.stopOffset = offset + len;
        this.lastBuffer = lastBuffer;
        this.stopPosition = stopPosition;
        if (stateInfo != null) {
            loadState(stateInfo);
        } else {
            loadInitState();
        }
    }

    /** Continues the scan in another buffer holding the same text. */
    public void relocate(char[] buffer, int offset, int len, boolean lastBuffer, int stopPosition) {
        this.buffer = buffer;
        this.lastBuffer = lastBuffer;
        int shift = offset - this.offset;
        this.tokenOffset += shift;
        this.offset = offset;
        this.stopOffset = offset + len;
        this.stopPosition = stopPosition;
    }

    public void loadInitState() {
        state = INIT;
    }

    public void loadState(StateInfo stateInfo) {
        state = stateInfo.getState();
    }

    public void storeState(StateInfo stateInfo) {
        stateInfo.setState(state);
        stateInfo.setPreScan(getPreScan());
    }

    public StateInfo createStateInfo() {
        return new BaseStateInfo();
    }

    public int compareState(StateInfo stateInfo) {
        if (stateInfo == null) return DIFFERENT_STATE;
        return (stateInfo.getState() == state && stateInfo.getPreScan() == getPreScan())
            ? EQUAL_STATE : DIFFERENT_STATE;
    }

    public void reset() {
        offset = 0;
        tokenOffset = 0;
        tokenLength = 0;
        stopOffset = 0;
        buffer = null;
        loadInitState();
    }

    public char[] getBuffer() { return buffer; }

    public int getOffset() { return offset; }

    public int getTokenOffset() { return tokenOffset; }

    public int getTokenLength() { return tokenLength; }

    public int getPreScan() { return offset - tokenOffset; }

    public int getStopOffset() { return stopOffset; }

    public int getStopPosition() { return stopPosition; }

    public int getState() { return state; }

    public boolean isLastBuffer() { return lastBuffer; }

    public TokenContextPath getTokenContextPath() { return tokenContextPath; }

    public TokenID getSupposedTokenID() { return supposedTokenID; }

    public String getStateName(int stateNumber) {
        return (stateNumber == INIT) ? "INIT" : ("state " + stateNumber);
    }

    public String toString() {
        return getClass().getName() + "[offset=" + offset + ", stopOffset=" + stopOffset + ", state=" + state + "]";
    }
}
