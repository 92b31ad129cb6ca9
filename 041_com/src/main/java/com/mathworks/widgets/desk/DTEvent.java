/*
 * Describes a desktop event as an int type code, normally one of the constants below, plus an
 * optional data object. The type is set once by the constructor, and the data stays null until
 * setData is called.
 */
package com.mathworks.widgets.desk;

public class DTEvent {
    public static final int ACTIVATING = 1;
    public static final int ACTIVATED = 2;
    public static final int DEACTIVATED = 3;
    public static final int DOCKING = 4;
    public static final int DOCKED = 5;
    public static final int UNDOCKING = 6;
    public static final int UNDOCKED = 7;
    public static final int RELOCATED = 8;
    public static final int RESIZED = 9;
    public static final int OPENED = 10;
    public static final int CLOSING = 11;
    public static final int CLOSED = 12;
    public static final int ANCHORED = 13;
    public static final int TORN_OFF = 14;

    protected int fType;
    /**
     * Payload whose meaning depends on the event type; the getters and setter are final, so
     * subclasses cannot change how it is read or written.
     */
    protected Object fData;
    
    public DTEvent(int type) {
        fType = type;
    }

    public final int getType() {
        return fType;
    }

    public final Object getData() {
        return fData;
    }

    public final void setData(Object data) {
        fData = data;
    }
}
