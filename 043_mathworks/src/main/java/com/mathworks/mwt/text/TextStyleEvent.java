/*
 * Reports a range whose styling changed as start and end positions. Length and line numbers are
 * computed on first request and cached, and asking for its text or command ID throws.
 */
package com.mathworks.mwt.text;

class TextStyleEvent extends MWTextEvent {
    private int fMinPos;
    private int fMaxPos;
    private int fLength = -1;
    private int fMinLine = -1;
    private int fMaxLine = -1;

    public TextStyleEvent(Object source, int minPos, int maxPos) {
        super(source, 3);

        fMinPos = minPos;
        fMaxPos = maxPos;
    }

    public String getCommandID() {
        throw new IllegalArgumentException("Can't call getCommandID() for style event");
    }

    public String getText() {
        throw new IllegalArgumentException("Can't call getText() for style event");
    }


    public int getMinPos() {
        return fMinPos;
    }

    public int getMaxPos() {
        return fMaxPos;
    }

    public int getLength() {
        if (fLength == -1)
            fLength = getMaxPos() - getMinPos();

        return fLength;
    }

    public int getMinLine() {
        if (fMinLine == -1)
            fMinLine = getModel().lineFromPos(getMinPos());

        return fMinLine;
    }

    public int getMaxLine() {
        if (fMaxLine == -1)
            fMaxLine = getModel().lineFromPos(getMaxPos());

        return fMaxLine;
    }

    public boolean isLeftToRight() {
        return true;
    }
}
