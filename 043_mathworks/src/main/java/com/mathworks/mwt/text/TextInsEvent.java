/*
 * Describes an insertion by its start position and length only. The end position, inserted text
 * and line numbers are derived on first request and cached, and the text and lines are read back
 * from the model. initEvent lets one instance be reused by clearing every cached value.
 */
package com.mathworks.mwt.text;

/**
 * Event fired when text is added to the document.
 */
class TextInsEvent extends MWTextEvent {
    private String fText = "";

    private int fMinPos;
    private int fMaxPos = -1;
    private int fLength;
    private int fMinLine = -1;
    private int fMaxLine = -1;

    public TextInsEvent(Object source, int minPos, int length) {
        super(source, 1);

        fMinPos = minPos;
        fLength = length;
    }

    void initEvent(int minPos, int length) {
        fMinPos = minPos;
        fLength = length;

        fText = "";
        fMaxPos = -1;
        fMinLine = -1;
        fMaxLine = -1;
    }

    public String getCommandID() {
        throw new IllegalArgumentException("Can't call getCommandID() for insertion event");
    }

    public String getText() {
        // An empty string marks text not yet fetched; it is read from the model between the start
        // and the derived end.
        if (fText.length() == 0)
            fText = getModel().getText(getMinPos(), getMaxPos());

        return fText;
    }


    public int getMinPos() {
        return fMinPos;
    }

    public int getMaxPos() {
        if (fMaxPos == -1)
            fMaxPos = getMinPos() + getLength();

        return fMaxPos;
    }

    public int getLength() {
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
