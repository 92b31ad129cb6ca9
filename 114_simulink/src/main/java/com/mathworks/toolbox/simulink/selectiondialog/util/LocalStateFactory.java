package com.mathworks.toolbox.simulink.selectiondialog.util;

import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StringState;

/**
 * State ids are negative and grouped by hundreds per control, so they never collide with the
 * positive CommandSet codes. In each group, the ids ending in 0 are the enable flags.
 */
public final class LocalStateFactory extends StateFactory
{
    // INFORMATIONAL STATE VALUES

    public static final int MFUNCTION_NAME = -11;
    public static final int ACTION_COMMAND = -12;
    public static final int SIMULINK_PROXY = -13;
    
    // DEPTH CONTROL STATE VALUES

    public static final int DEPTH_CONTROL_ENABLE = -100;
    public static final int DEPTH_CONTROL_BUTTON_ON = -101;

    // VIEW CONTROL STATE VALUES
    
    public static final int VIEW_DETAILS_CONTROL_ENABLE = -200;
    public static final int VIEW_DETAILS_CONTROL_BUTTON_ON = -201;

    // MASKED SUBSYSTEM AND LINKS CONTROL STATE VALUES
    
    public static final int MASKS_LINKS_CONTROL_ENABLE = -300;
    public static final int LOOK_UNDER_MASKS = -301;
    public static final int FOLLOW_LINKS = -302;

    // LEVEL CONTROL STATE VALUES
    
    public static final int LEVEL_CONTROL_ENABLE = -400;
    public static final int LEVEL_CONTROL_BD_LEVEL = -401;

    // NAVIGATION STATE VALUES

    public static final int NAVIGATION_ENABLE = -500;
    public static final int NAVIGATION_VIEW = -501;
    public static final int NAVIGATION_SELECTION = -502;
    public static final int NAVIGATION_SORT_STATE = -503;
    public static final int NAVIGATION_COLUMN_WIDTH_STATE = -504;
    
    // FILTER STATE VALUES

    public static final int FILTER_NAME_ENABLE = -610;
    public static final int FILTER_OPTION_ENABLE = -620;
    
    public static final int FILTER_NAME_VALUE = -611;
    public static final int FILTER_OPTION_VALUE = -621;

    public static String MFunctionName = "selectiondialog";

    /**
     * Method Description:   Get the value of a particular field on
     *                       the selection dialog, looking the state up by state id.
     * 
     * @param root            Reference to the state tree.
     * @param stateId         state Id of the field we are looking for
     * @return Object         Value of this field
     * 
     */
    public static Object TranslateStateToObject(StateChainRoot root, int stateId) 
    {
        // Looks the state up in the tree and converts it with the overload below, so the same five
        // ids are the only ones that yield a value.
        return TranslateStateToObject(root.lookupState(stateId));
    }

    /**
     * Method Description:   Get the value of a particular field on
     *                       the selection dialog from its state.
     * 
     * @param state           Reference to the state that stores the value we are looking for
     * @return Object         Value of this field, or null for unsupported states
     * 
     */
    public static Object TranslateStateToObject(State state) 
    {
        Object returnObj = null;
        // Only the five ids handled below produce a value. Every other id, including all the
        // enable flags, returns null. Each cast assumes the state under that id has the matching
        // type; otherwise it throws ClassCastException.
        switch (state.getStateId()) 
        {
            case DEPTH_CONTROL_BUTTON_ON: 
                // The depth button stores a CommandSet depth code. Any value other than
                // SET_CURRENT_LEVEL or SET_CURRENT_AND_BELOW leaves the result null.
                int tempLevel = ((IntegerState)state).getValue();
                if(tempLevel == CommandSet.SET_CURRENT_LEVEL)
                    returnObj = "CurrentLevel";
                else if(tempLevel == CommandSet.SET_CURRENT_AND_BELOW)
                    returnObj = "CurrentAndBelow";
                // FLOW THROUGHTS INTENDED
            default:
                // Reached both by unknown ids and by fall-through from the depth case. Nothing
                // further is set, so the depth result survives.
                break;
            case LEVEL_CONTROL_BD_LEVEL: 
                double tempBdlevel = ((DoubleState)state).getValue();
                // Boxed, so the level comes back as an Object like the other cases.
                returnObj = new Double(tempBdlevel);
                break;
            case LOOK_UNDER_MASKS: 
                boolean tempSubsysMasksOn = ((BooleanState)state).getValue();
                // An enabled mask flag maps to "all", while an enabled link flag below maps to
                // "on". Both map false to "off".
                returnObj = (tempSubsysMasksOn) ? "all" : "off";
                break;
            case FOLLOW_LINKS:
                boolean tempLinksOn = ((BooleanState)state).getValue();
                returnObj = (tempLinksOn) ? "on" : "off";
                break;
            case FILTER_OPTION_VALUE:
                String tempString = ((StringState)state).getValue();
                returnObj = tempString;
                break;
        }
        return returnObj;
    }


    
    private LocalStateFactory()
    {
    }
}
