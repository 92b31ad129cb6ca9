package com.mathworks.mwt;

import java.awt.AWTEvent;

/** An item of a tree list expanded (1) or collapsed (2), or the list scrolled (3) to (x, y). */
public class MWTListEvent extends AWTEvent {
    public static final int EXPAND = 1;
    public static final int COLLAPSE = 2;
    public static final int SCROLL = 3;

    private final int fType;
    private final int fItemId;
    private final int fX;
    private final int fY;

    public MWTListEvent(MWTList list, int itemId, int type) {
        super(list, AWTEvent.RESERVED_ID_MAX + 1 + type);
        fType = type;
        fItemId = itemId;
        fX = 0;
        fY = 0;
    }

    public MWTListEvent(MWTList list, int type, int x, int y) {
        super(list, AWTEvent.RESERVED_ID_MAX + 1 + type);
        fType = type;
        fItemId = -1;
        fX = x;
        fY = y;
    }

    public MWTList getList() {
        return (MWTList) getSource();
    }

    public int getEventType() {
        return fType;
    }

    public int getItemId() {
        return fItemId;
    }

    public int getX() {
        return fX;
    }

    public int getY() {
        return fY;
    }
}
