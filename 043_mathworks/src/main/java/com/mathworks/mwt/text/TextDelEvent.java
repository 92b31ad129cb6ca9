/*
 * Carries a text deletion to listeners: the removed text, position range, direction and last line
 * are set at construction or by initEvent, while length and first line are computed on first
 * request and cached. Type code 2 is the value UndoableTextEdit treats as a deletion, and it keeps
 * getText() for reinsertion.
 */
package com.mathworks.mwt.text;

class TextDelEvent extends MWTextEvent {
    private String fText;

    private int fMinPos;
    private int fMaxPos;
    private int fLength = -1;
    private int fMinLine = -1;
    private int fMaxLine;

    private boolean fIsLeftToRight;

    public TextDelEvent(Object source, int minPos, int maxPos,
            boolean isLeftToRight, String text, int maxLine) {

        super(source, 2);

        fMinPos = minPos;
        fMaxPos = maxPos;
        fIsLeftToRight = isLeftToRight;
        fText = text;
        fMaxLine = maxLine;
    }

    void initEvent(int minPos, int maxPos,
            boolean isLeftToRight, String text, int maxLine) {

        fText = text;
        fMinPos = minPos;
        fMaxPos = maxPos;
        fIsLeftToRight = isLeftToRight;
        fMaxLine = maxLine;

        // Resetting the -1 markers stops a reused event from returning the length or first line
        // cached for its previous deletion.
        fMinLine = -1;
        fLength = -1;
    }


    public String getCommandID() {
        throw new IllegalArgumentException("Can't call getCommandID() for deletion event");
    }

    public String getText() {
        return fText;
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
        return fMaxLine;
    }

    public boolean isLeftToRight() {
        return fIsLeftToRight;
    }
}
