/*
 * Describes a change in a text view: the selection, the top displayed line, or the horizontal
 * scroll amount. Each static factory builds an event with the view as its source, stamps the
 * matching ID constant, and stores the before and after values for that kind only. Listeners read
 * getID to decide which pair of getters holds meaningful data.
 */
package com.mathworks.mwt.text;

import com.mathworks.util.Range;

import java.util.EventObject;

public class MWTextViewEvent extends EventObject
{
    public static final int SELECTION_CHANGING = 1;     // Comparable to PropertyChangeEvent.
    public static final int SELECTION_CHANGED  = 2;
    public static final int TOP_LINE_CHANGED   = 3;      // 'First' line === line # of top of display.
    public static final int HSCROLL_AMOUNT_CHANGED = 4;

    private int fID;

// Selection
    private Range fSelBefore, fSelAfter;

// TopLine
    private int fTopLineBefore, fTopLineAfter;

// HScroll
    private int fHScrollAmountBefore, fHScrollAmountAfter;


    /**
     * Sets only the source; fID stays 0, which matches none of the four constants, until a factory
     * assigns it.
     */
    protected MWTextViewEvent(Object source)
    {
        super(source);
    }

    /**
     * SELECTION_CHANGING and SELECTION_CHANGED carry the same pair of ranges and differ only in
     * their ID. The fields for the other kinds keep their defaults, null ranges and zero ints, so
     * a top line of 0 is ambiguous unless getID is checked first.
     */
    public static MWTextViewEvent newSelChangingEvent(MWTextView tv, Range selBefore, Range selAfter)
    {
        MWTextViewEvent te = new MWTextViewEvent(tv);
        te.fID = SELECTION_CHANGING;
        te.fSelBefore = selBefore;
        te.fSelAfter = selAfter;
        return te;
    }

    public static MWTextViewEvent newSelChangedEvent(MWTextView tv, Range selBefore, Range selAfter)
    {
        MWTextViewEvent te = new MWTextViewEvent(tv);
        te.fID = SELECTION_CHANGED;
        te.fSelBefore = selBefore;
        te.fSelAfter = selAfter;
        return te;
    }

    public static MWTextViewEvent newTopLineChangedEvent(MWTextView tv, int topLineBefore, int topLineAfter)
    {
        MWTextViewEvent te = new MWTextViewEvent(tv);
        te.fID = TOP_LINE_CHANGED;
        te.fTopLineBefore = topLineBefore;
        te.fTopLineAfter = topLineAfter;
        return te;
    }

    public static MWTextViewEvent newHScrollAmountChangedEvent(MWTextView tv, int amountBefore, int amountAfter)
    {
        MWTextViewEvent te = new MWTextViewEvent(tv);
        te.fID = HSCROLL_AMOUNT_CHANGED;
        te.fHScrollAmountBefore = amountBefore;
        te.fHScrollAmountAfter = amountAfter;
        return te;
    }

// Access methods.
    public MWTextView getTextView() { return source instanceof MWTextView ? (MWTextView) source : null; }
    public int getID() { return fID; }

// Selection
    public Range getSelBefore() { return fSelBefore; }
    public Range getSelAfter() { return fSelAfter; }

// TopLine
    public int getTopLineBefore() { return fTopLineBefore; }
    public int getTopLineAfter()  { return fTopLineAfter; }

// HScroll
    public int getHScrollAmountBefore() { return fHScrollAmountBefore; }
    public int getHScrollAmountAfter()  { return fHScrollAmountAfter; }
}
