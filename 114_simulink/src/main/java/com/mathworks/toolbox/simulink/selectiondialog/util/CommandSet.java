/*
 * Integer command codes, grouped by kind into separate numeric ranges: data, selection, depth,
 * view, mask and link status, navigation and filter commands.
 */
package com.mathworks.toolbox.simulink.selectiondialog.util;

public final class CommandSet
{
    
    // data commands
    public static final int POPULATE = 1;
    public static final int UPDATE = 2;

    // selection commands
    public static final int COMPLETE_OBJECT_SELECTION = 11;
    public static final int UPDATE_OBJECT_SELECTION_STATUS = 12;

    // depth commands
    public static final int SET_CURRENT_LEVEL = 101;
    /**
     * LocalStateFactory.TranslateStateToObject reads a depth button state holding 101 as
     * "CurrentLevel" and 102 as "CurrentAndBelow". Any other value gives null.
     */
    public static final int SET_CURRENT_AND_BELOW = 102;
    
    // 'show-more' (or 'view details') commands
    public static final int SET_LIST_VIEW = 201;
    public static final int SET_DETAILED_VIEW = 202;
    public static final int UPDATE_LOOKUNDERMASKS_STATUS = 301;
    public static final int UPDATE_FOLLOWLINKS_STATUS = 302;
    
    // navigation commands
    public static final int GO_UP_ONE_LEVEL = 401;
    public static final int UPDATE_NAVIGATION_LEVEL = 402;
    public static final int GO_INSIDE_SUBSYSTEM = 501;
    public static final int UPDATE_SELECTION_STATUS = 502;
    
    // filter commands
    public static final int UPDATE_FILTER_OPTION = 601;
    
    /**
     * The private constructor means the class is used only through its static constants.
     */
    private CommandSet()
    {
    }
}
