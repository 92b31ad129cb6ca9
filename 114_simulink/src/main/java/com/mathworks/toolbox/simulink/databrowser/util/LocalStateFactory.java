/*
 * Defines negative state IDs for the Data Browser, lists the IDs that count as enable states, and
 * turns the values of a few states into strings or Integer objects. Conversion reads a state's ID,
 * casts the state to its boolean or integer subclass, and maps the value. The class is used only
 * through its static members.
 */
package com.mathworks.toolbox.simulink.databrowser.util;

import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

/**
 * Local extension of the state factory.
 */
public final class LocalStateFactory extends StateFactory {

    /** State IDs. */


    public static final int DATA_BROWSER_PANEL_ENABLED = -1;


    public static final int DATA_VERIFICATION_STATE    = -2;


    public static final int MFUNCTION_NAME             = -22;


    public static final int INTERNAL_CLIPBOARD_STATE   = -52;


    public static final int DATA_HIERARCHY_ENABLED     = -101;


    public static final int WORKSPACE_SELECTION        = -102;


    public static final int PROPERTY_EDITOR_ENABLED    = -201;


    public static final int OBJECT_LIST_ENABLED        = -301;


    public static final int OBJECT_LIST_SELECTION      = -302;


    public static final int OBJECT_LIST_SORT_STATE     = -303;


    public static final int OBJECT_LIST_COLUMN_WIDTH_STATE = -304;


    public static final int DEPTH_CONTROL_GROUP_ENABLED    = -401;


    public static final int DEPTH_CONTROL_BUTTON_ON        = -402;


    public static final int FILTER_OPTION_ENABLED      = -501;


    public static final int FILTER_OPTION_VALUE        = -502;


    public static final int ADD_REMOVE_GROUP_ENABLED   = -601;


    public static final int CUT_COPY_PASTE_GROUP_ENABLED = -701;

    public static final int MASKS_LINKS_CONTROL_ENABLE    = -800;


    public static final int LOOK_UNDER_MASKS           = -801;


    public static final int FOLLOW_LINKS               = -802;


    /** Name of the MFunction to use for state callbacks */
    public static    String   MFunctionName = "slexplr";


    /**
     * Returns an array of state IDs for the enable states.
     */
    public static int[] getEnableStateIds() {
        // Returns the shared array itself, not a copy, so writing into it changes what later calls
        // return.
        return EnableStates;
    }

    ////////////////////////////////////////////////////////////////////
    /// Internal constants & routines

    private static final int[] EnableStates = new int[] {
        DATA_HIERARCHY_ENABLED, PROPERTY_EDITOR_ENABLED, OBJECT_LIST_ENABLED,
            DEPTH_CONTROL_GROUP_ENABLED, FILTER_OPTION_ENABLED,
            ADD_REMOVE_GROUP_ENABLED, CUT_COPY_PASTE_GROUP_ENABLED,
            MASKS_LINKS_CONTROL_ENABLE
    };

    /**
     * The private constructor keeps the class static-only.
     */
    private LocalStateFactory() {
    }


    /**
     * Looks the ID up in the given root and hands the resulting state to the single-argument
     * overload.
     */
    public static Object TranslateStateToObject(StateChainRoot Root, int Id) {
        return TranslateStateToObject(Root.lookupState(Id));
    }


    public static Object TranslateStateToObject(State State) {
        Object ReturnObject = null;

        // The cast in each case assumes the state for that ID has the matching subclass. A
        // mismatch throws ClassCastException.
        switch (State.getStateId()) {
        case FOLLOW_LINKS:
            // FOLLOW_LINKS gives "on" or "off", while LOOK_UNDER_MASKS gives "all" for true and
            // "off" for false.
            ReturnObject = ((BooleanState)State).getValue() ? "on" : "off";
            break;
        case LOOK_UNDER_MASKS:
            ReturnObject = ((BooleanState)State).getValue() ? "all" : "off";
            break;
        case FILTER_OPTION_VALUE:
            // The filter value is returned boxed as an Integer.
            ReturnObject = new Integer(((IntegerState)State).getValue());
            break;
        case DEPTH_CONTROL_BUTTON_ON:
            IntegerState BtnState = (IntegerState)State;
            // 101 maps to "CurrentLevel", 102 to "CurrentAndBelow" and 103 to "CurrentAndAbove".
            // For example, a value of 105 is returned as Integer 105.
            if (BtnState.getValue() == 101) {
                ReturnObject = "CurrentLevel";
            } else if (BtnState.getValue() == 102) {
                ReturnObject = "CurrentAndBelow";
            } else if (BtnState.getValue() == 103) {
                ReturnObject = "CurrentAndAbove";
            } else {
                // Unknown button values are passed on as plain integers
                ReturnObject = new Integer(BtnState.getValue());
            }
            break;
        }
        // Any ID not listed in the switch leaves the result null.
        return ReturnObject;
    }




}
