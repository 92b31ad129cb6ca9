package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.util.Assert;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * <p>DepthControlButtonGroup is a button group that is used by the user to control
 * the depth of the tree nodes are used to display the user selection contents. There
 * are two options available for user to choose: current level only, or current level
 * and level below. 
 * 
 *
 */
public class DepthControlButtonGroup extends StateMulticastCmdPanel
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    /**
     * Construct the depth control button group with the default setting
     * 
     */
    public DepthControlButtonGroup()
    {
        // construct() runs after the field initializers, so the icon paths and tooltip strings are
        // already set.
        super();
        construct();
    }

    /**
     * Command ids of the two buttons; the same numbers are the values carried by the
     * selected-depth state -101.
     */
    public static final int CURRENT_BUTTON       = 101;
    public static final int CURRENT_AND_BELOW_BUTTON     = 102;


    // ------------------------------------------------------------------------------
    // Override StateBroadcastingPanel class's abstract methods
    // ------------------------------------------------------------------------------

    /**
     * responsible of managing the states related to the depth control button
     * group.
     * 
     * @param state the state that contains the information about the attribute,
     *             including the type of the state and the value.
     */
    public synchronized void setState(
            final State state)
    {
        // -100 enables or disables both buttons as one group; -101 picks the selected button by
        // command id; other ids go to the superclass.
        switch(state.getStateId())
        {
            case -101:
            {
                getCommandCenter();

                // A -101 state must be an IntegerState; the cast throws ClassCastException
                // otherwise.
                switch((((IntegerState)(state)).getValue()))
                {
                    case CURRENT_BUTTON:
                        fCurrentLevelButton.setState(true);
                        break;
                    case CURRENT_AND_BELOW_BUTTON:
                        fCurrentAndBelowButton.setState(true);
                        break;
                    // Any other value leaves both buttons as they were, yet the state is still
                    // marked consumed.
                    default:
                        Assert._assert(true);
                }

                state.setConsumed(true);
                
                break;
            }   // case -101 (selected depth)

            case -100:
            {
                MWCommandCenter commandCenter = getCommandCenter();
                boolean newValue = ((BooleanState)(state)).getValue();
                
                // call to disable each button
                fCurrentLevelButton.setEnabled(newValue);
                // Both buttons always get the same flag, which is why getState(-100) can report
                // the AND of the two.
                fCurrentAndBelowButton.setEnabled(newValue);
                
                // update the command right away in case the command center
                // hasnt updated
                if(commandCenter!=null)
                {
                    // Skipped when no command center is attached; the buttons' enabled flags are
                    // set either way.
                    commandCenter.updateCommand(CURRENT_BUTTON);
                    commandCenter.updateCommand(CURRENT_AND_BELOW_BUTTON);
                }
                state.setConsumed(true);
            
                break;
            }   // case -100 (group enable)
            
            default:
            {
                super.setState(state);
                break;
            } // default
        } // switch(state.getStateId())
    }


    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public State getState(
            final int stateId)
    {
        State    returnState;

        switch(stateId)
        {
            case -100:
            {
                returnState = LocalStateFactory.generateState(-100,
                                                              fCurrentLevelButton.isEnabled()&&fCurrentAndBelowButton.isEnabled());
                break;
            }   // case -100 (group enable)

            case -101:
            {
                // -1 is returned when neither button is on; if both were on, the second check
                // wins.
                int        selectedLevel = -1;

                if(fCurrentLevelButton.getState()==true)
                {
                    selectedLevel = CURRENT_BUTTON;
                }

                if(fCurrentAndBelowButton.getState()==true)
                {
                    selectedLevel = CURRENT_AND_BELOW_BUTTON;
                }

                returnState = LocalStateFactory.generateState(-101,
                                                              selectedLevel);
                
                break;
            }   // case -101 (selected depth)

            default:
            {
                returnState = super.getState(stateId);
            }
        }   // switch(stateId)

        return returnState;
    }


    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public boolean isCommandEnabled(final int commandId)
    {
        boolean returnYesNo = false;

        switch(commandId)
        {
           case CURRENT_BUTTON:
           case CURRENT_AND_BELOW_BUTTON:
           {
               // The group enable state decides both buttons' commands, read back from the buttons
               // rather than stored separately.
               returnYesNo= ((BooleanState)(getState(-100))).getValue();
               break; 
           }
            
            default:
                returnYesNo = super.isCommandEnabled(commandId);
        }
        return returnYesNo; 
    }


    /**
     * This method is invoked when its containing panel is first
     * physically placed into the panel hierarchy. It registers all the components
     * with command center so that they are linked to the event
     * broadcasting mechanism.
     */
    public void registerCommandSources()
    {
        MWCommandCenter commandCenter = getCommandCenter();

        if(commandCenter!=null)
        {
            // Each button is registered under its own command id, the ids isCommandEnabled answers
            // for.
            commandCenter.addCommandSource(fCurrentLevelButton, CURRENT_BUTTON);
            commandCenter.addCommandSource(fCurrentAndBelowButton, CURRENT_AND_BELOW_BUTTON);
        }
    }


    /**
     * This method is invoked when the containing panel is physically removed 
     * from its parent container. It removes all the components that have been 
     * registered with command center so that they are no long linked to the event
     * broadcasting mechanism. 
     */
    public void unregisterCommandSources()
    {
        MWCommandCenter commandCenter = getCommandCenter();

        if(commandCenter!=null)
        {
            // Removes the same button and id pairs that registerCommandSources adds.
            commandCenter.removeCommandSource(fCurrentLevelButton, CURRENT_BUTTON);
            commandCenter.removeCommandSource(fCurrentAndBelowButton, CURRENT_AND_BELOW_BUTTON);
        }
    }


    // ------------------------------------------------------------------------------
    // Private method to construct the button group components and layout
    // ------------------------------------------------------------------------------
    private void construct()
    {
        fCurrentLevelIcon      = new MWImageResource(fCurrentLevelIconFileName, this);
        fCurrentAndBelowIcon       = new MWImageResource(fCurrentAndBelowIconFileName, this);

        fExclusiveGroup     = new MWExclusiveGroup();

        // construct the buttons
        fCurrentLevelButton = new CustomMWButton(fCurrentLevelIcon, fExclusiveGroup);
        fCurrentAndBelowButton  = new CustomMWButton(fCurrentAndBelowIcon, fExclusiveGroup);

        // construct the tooltips
        fCurrentLevelButtonTooltip = new MWToolTip(fCurrentLevelButton, fCurrentLevelButtonTooltipStr);
        fCurrentAndBelowButtonTooltip  = new MWToolTip(fCurrentAndBelowButton, fCurrentAndBelowButtonTooltipStr);

        // it makes sense to use a flowlayout here
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // Added in this order, so the current-level button sits left of current-and-below in the
        // centred, gapless flow.
        add(fCurrentLevelButton);
        add(fCurrentAndBelowButton);

        // set initial state of the buttons
        setState(LocalStateFactory.generateState(-100, 
                                                 true));
        // Initial state: group enabled and current level selected.
        setState(LocalStateFactory.generateState(-101, 
                                                 CURRENT_BUTTON));
    }


    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------
    private MWButton fCurrentLevelButton;
    private MWButton fCurrentAndBelowButton;

    private MWExclusiveGroup fExclusiveGroup;
    
    // tooltips
    private MWToolTip fCurrentLevelButtonTooltip;
    private MWToolTip fCurrentAndBelowButtonTooltip;

    /**
     * Instance initializers can read sRes because static fields are initialized before the first
     * instance exists.
     */
    private String fCurrentLevelButtonTooltipStr = sRes.getString("string.CurrentLevel");
    private String fCurrentAndBelowButtonTooltipStr = sRes.getString("string.CurrentAndBelow");


    // icon images
    private String fCurrentLevelIconFileName     = "resources/CurrentLevelIcon.gif";
    private String fCurrentAndBelowIconFileName  = "resources/CurrentAndBelowIcon.gif";

    private MWImageResource fCurrentLevelIcon;
    private MWImageResource fCurrentAndBelowIcon;

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

}
