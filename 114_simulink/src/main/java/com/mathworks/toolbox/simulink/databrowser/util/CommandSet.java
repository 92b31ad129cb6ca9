/*
 * Defines the integer command codes of the Data Browser as constants, arranged in numeric bands
 * that share a hundreds digit within each group (1–7 and 51–54, then 101–103, 301–302, 401–403,
 * 501, 601–602, 701–703, 801–802). The class only holds constants and cannot be instantiated.
 */
package com.mathworks.toolbox.simulink.databrowser.util;

/**
*  Command integer constants for the Data Browser.
*/

public final class CommandSet {
    /**
     * Codes 1 to 7 form the first band, with no gaps between values.
     */
    public static final int   POPULATE                     = 1;
    public static final int   UPDATE                       = 2;
    public static final int   FINALIZE                     = 3;
    public static final int   ADD_NEW_DATA                 = 4;
    public static final int   VERIFY_DATA                  = 5;
    public static final int   PROCESS_RESOLVED_CONFLICT    = 6;
    public static final int   REFRESH                      = 7;

    /**
     * Dialog launch and dismiss codes start at 51, so they stay apart from the 1–7 band.
     */
    public static final int   LAUNCH_NEW_DIALOG            = 51;
    public static final int   DISMISS_NEW_DIALOG           = 52;
    public static final int   LAUNCH_CONFLICT_RESOLUTION_DIALOG = 53;
    public static final int   DISMISS_CONFLICT_RESOLUTION_DIALOG = 54;

    public static final int   PROCESS_WORKSPACE_SELECTION  = 101;
    public static final int   PROCESS_HIERARCHY_EXPANSION  = 102;
    public static final int   PROCESS_HIERARCHY_COLLAPSE   = 103;

    public static final int   PROCESS_DATA_SELECTION       = 301;
    public static final int   PROCESS_RENAME_REQUEST       = 302;

    /**
     * These three codes are consecutive, one for each level option.
     */
    public static final int   SET_CURRENT_LEVEL            = 401;
    public static final int   SET_CURRENT_AND_BELOW        = 402;
    public static final int   SET_CURRENT_AND_ABOVE        = 403;

    public static final int   UPDATE_FILTER_OPTION         = 501;

    public static final int   PROCESS_NEW_DATA_REQUEST     = 601;
    public static final int   PROCESS_REMOVE_REQUEST       = 602;

    public static final int   PROCESS_COPY_REQUEST         = 701;
    public static final int   PROCESS_CUT_REQUEST          = 702;
    public static final int   PROCESS_PASTE_REQUEST        = 703;

    public static final int   UPDATE_LOOKUNDERMASKS_STATUS = 801;
    public static final int   UPDATE_FOLLOWLINKS_STATUS    = 802;

    /**
     * The private constructor blocks instances, so the constants are only reached statically.
     */
    private CommandSet() { }
}
