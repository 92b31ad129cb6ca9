package com.mathworks.mwt.text;

/**
 * A LINE_INSERT or LINE_DELETE event.
 * This event is sent to indicate that the set of lines
 * in the MWTextModel has been changed, but not the contents of those lines.
 * This is used by the MWTextView, since it needs to know this but doesn't
 * need to know the details of text insertions or deletions.
 */

class LineChangeEvent extends MWTextEvent
{
    private int fMinLine;
    private int fMaxLine;

    /**
     * type is stored as given and not checked, so any int is accepted even though this event
     * stands for LINE_INSERT or LINE_DELETE.
     */
    public LineChangeEvent(Object source, int type, int minLine, int maxLine)
    {
        super(source, type);
        fMinLine = minLine;
        fMaxLine = maxLine;
    }

    public int getMinLine() { return fMinLine; }
    public int getMaxLine() { return fMaxLine; }

// These methods are not applicable for LineChangeEvent.
    public String getCommandID()
    {
        // Always throws. For this event only getType, getMinLine and getMaxLine carry data, so
        // callers must branch on type before reading anything else.
        throw new IllegalArgumentException("Can't call getCommandID() for changed event");
    }

    public String getText()
    {
        throw new IllegalArgumentException("Can't call getText() for changed event");
    }

    public int getMinPos()
    {
        throw new IllegalArgumentException("Can't call getMinPos() for changed event");
    }

    public int getMaxPos()
    {
        throw new IllegalArgumentException("Can't call getMaxPos() for changed event");
    }

    public int getLength()
    {
        throw new IllegalArgumentException("Can't call getLength() for changed event");
    }

    public boolean isLeftToRight()
    {
        throw new IllegalArgumentException("Can't call isLeftToRight() for changed event");
    }
}
