/*
 * Base type for change notifications whose source is an MWTextModel, with static factories that
 * build a concrete subclass for each kind of change. The init methods refill an existing insert or
 * delete event instead of allocating a new one. Subclasses supply the position, text, line and
 * direction accessors. getStart and getEnd then order the min and max positions by direction.
 */
package com.mathworks.mwt.text;

import java.util.EventObject;

public abstract class MWTextEvent extends EventObject {

    private int fType;

    public static final int UNINITIALIZED = 0;

    public static final int INSERT = 1;

    /**
     * Each constant is one more than the one before, so the types run from 0 to 8 with no gaps,
     * and adding a constant in the middle of the chain shifts every later value.
     */
    public static final int DELETE = INSERT+1;

    public static final int STYLE_CHANGE = DELETE+1;

    public static final int COMMAND_START = STYLE_CHANGE+1;

    public static final int COMMAND_END = COMMAND_START+1;

    public static final int TEXT_CHANGED = COMMAND_END+1;

    // Used when lines are inserted but not any characters.
    public static final int LINE_INSERT = TEXT_CHANGED+1;

    // Used when lines are deleted but not any characters.
    public static final int LINE_DELETE = LINE_INSERT+1;

    public static MWTextEvent createInsertEvent(Object source,
                                                       int minpos,
                                                       int maxpos) {

        return(new TextInsEvent(source, minpos, maxpos));

    }

    public static MWTextEvent createDeleteEvent(Object source,
                                                       int minpos,
                                                       int maxpos,
                                                       boolean ltor,
                                                       String text,
                                                       int min_lp) {

        return(new TextDelEvent(source, minpos, maxpos, ltor, text, min_lp));

    }

    public static MWTextEvent createStyleChangeEvent(Object source,
                                                       int minpos,
                                                       int maxpos) {

        return(new TextStyleEvent(source, minpos, maxpos));

    }

    public static MWTextEvent createCommandStartEvent(Object source,
                                                          String command_id) {

        // The boolean tells a start event from an end event; createCommandEndEvent passes false
        // and no command text.
        return(new TextCommandEvent(source, command_id, true));

    }

    public static MWTextEvent createCommandEndEvent(Object source) {

        return(new TextCommandEvent(source, "", false));

    }

    public static MWTextEvent createTextChangedEvent(Object source) {

        return(new TextChangedEvent(source));

    }

    public static MWTextEvent createLineChangeEvent(Object source, int type, int minLine, int maxLine)
    {
        // The caller picks the type, normally LINE_INSERT or LINE_DELETE; the resulting event
        // throws IllegalArgumentException from its text, position, length and direction accessors.
        return(new LineChangeEvent(source, type, minLine, maxLine));
    }

// init methods don't create a new event, but initialize the one passed in.

    static void initInsertEvent(MWTextEvent mwevent,
                                       int minpos,
                                       int maxpos) {
        // The cast requires mwevent to be a TextInsEvent, and initDeleteEvent likewise needs a
        // TextDelEvent; any other subclass raises ClassCastException.
        TextInsEvent ievent = (TextInsEvent)mwevent;
        ievent.initEvent(minpos, maxpos);

    }

    static void initDeleteEvent(MWTextEvent mwevent,
                                       int minpos,
                                       int maxpos,
                                       boolean ltor,
                                       String text,
                                       int min_lp) {

        TextDelEvent devent = (TextDelEvent)mwevent;
        devent.initEvent(minpos, maxpos, ltor, text, min_lp);

  }


    protected MWTextEvent(Object source, int type) {

        super(source);
        fType = type;

    }

    public int getType() {

        return fType;

    }

    public MWTextModel getModel() {

        // This cast holds only when the event was built with an MWTextModel as its source.
        return (MWTextModel)getSource();

    }


    public int getStart() {

        // Left to right gives start = min and end = max; otherwise they swap, so min 5 and max 9
        // read right to left give start 9 and end 5. On a LineChangeEvent both methods throw,
        // because isLeftToRight does.
        if(isLeftToRight()) { return getMinPos(); }
        else { return getMaxPos(); }

    }

    public int getEnd() {

        if(isLeftToRight()) { return getMaxPos(); }
        else { return getMinPos(); }

    }

    public abstract String getCommandID();

    public abstract String getText();

    public abstract int getMinPos();

    public abstract int getMaxPos();

    public abstract int getLength();

    // For LineMgr
    public abstract int getMinLine();

    public abstract int getMaxLine();

    public abstract boolean isLeftToRight();

}
