package com.mathworks.mwswing.desk;

/************************************************************************
 * Events which are used for dispatching to DTClientListeners
 */
public class DTEvent {

    /**
     * Each "-ING" event comes before its matching "-ED" event. The values must stay distinct.
     */
    public static final int ACTIVATING          = 1;    // pending activation
    public static final int ACTIVATED           = 2;    // activated
    public static final int DEACTIVATED         = 3;    // deactivated
    public static final int DOCKING             = 4;    // about to dock
    public static final int DOCKED              = 5;    // docked
    public static final int UNDOCKING           = 6;    // about to undock
    public static final int UNDOCKED            = 7;    // undocked
    public static final int RELOCATED           = 8;    // located anywhere
    public static final int OPENED              = 9;    // opened
    public static final int CLOSING             =10;    // pending close
    public static final int CLOSED              =11;    // closed

    /**
     * Holds one of the constants above. The constructor does not check the value.
     */
    protected int   fType;

    public DTEvent (int type) { fType = type; }

    public final int  getType()     { return(fType); }
}
