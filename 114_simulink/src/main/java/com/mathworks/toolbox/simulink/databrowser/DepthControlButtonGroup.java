/*
 * Provides a panel of three image buttons that choose how many hierarchy levels are shown. It
 * exposes that choice and the enabled flag through the state mechanism inherited from
 * StateMulticastCmdPanel. The constructor puts the buttons into one MWExclusiveGroup, enables them
 * and presses the current-level button. getState(-402) reports the pressed button as one of the
 * 101–103 constants, and setState(-402) presses the button for such a constant; -401 reads or
 * writes the enabled flag. registerCommandSources binds button clicks to commands 401–403, but
 * only if a command center exists when it runs.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

// Button group that is used to control depth of hierarchy displayed inside of the viewer
public class DepthControlButtonGroup extends StateMulticastCmdPanel {

    /**
     * Loaded once when the class initializes, and every tooltip string below is read from it, so a
     * missing key makes construction fail.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    
    // button IDs
    public static final int CURRENT_BUTTON = 101;
    /**
     * Like CURRENT_BUTTON, this and the next value are the -402 state payload, not command ids;
     * clicks on the buttons are reported as commands 401–403.
     */
    public static final int CURRENT_AND_BELOW_BUTTON = 102;
    public static final int CURRENT_AND_ABOVE_BUTTON = 103;
    
    // buttons
    private MWButton fCurrentLevelButton;
    /**
     * All three buttons are created in construct and share fExclusiveGroup.
     */
    private MWButton fCurrentAndBelowButton;
    private MWButton fCurrentAndAboveButton;
    
    // button group
    private MWExclusiveGroup fExclusiveGroup;
        
    // tooltips
    private MWToolTip fCurrentLevelButtonTooltip;
    private MWToolTip fCurrentAndBelowButtonTooltip;
    private MWToolTip fCurrentAndAboveButtonTooltip;
    
    // tooltip strings that will appear over the button when a cursor is over them
    private String fCurrentLevelButtonTooltipStr = sRes.getString("button.CurrentLevel");
    /**
     * Instance initializers run before the constructor body, so these strings are ready when
     * construct builds the tooltips.
     */
    private String fCurrentAndBelowButtonTooltipStr = sRes.getString("button.CurrentLevelBelow");
    private String fCurrentAndAboveButtonTooltipStr = sRes.getString("button.CurrentLevelAbove");
    
    // filenames
    private String fCurrentLevelIconFileName = "resources/CurrentLevelIcon.gif";
    private String fCurrentAndBelowIconFileName = "resources/CurrentAndBelowIcon.gif";
    private String fCurrentAndAboveIconFileName = "resources/CurrentAndAboveIcon.gif";
    
    // icons
    private MWImageResource fCurrentLevelIcon;
    /**
     * Created in construct before the buttons, which are built with them as their images.
     */
    private MWImageResource fCurrentAndBelowIcon;
    private MWImageResource fCurrentAndAboveIcon;
    
    // standard constructor of the class 
    public DepthControlButtonGroup() {
        // getState and setState dereference the buttons, so they are only usable once construct
        // has created them.
        construct();
    }
    
    // returns component state
    public State getState(int whichState) {
        switch( whichState ) {
            // The checks run in order and a later match overwrites an earlier one. If several
            // buttons report pressed, 103 wins over 102 and 102 wins over 101; if none is pressed,
            // the state carries -1.
            case -402:
                // button which is active is the one that is in pushed-on state
                int buttonState = -1;
                
                if( fCurrentLevelButton.getState() == true ) {
                    buttonState = CURRENT_BUTTON;
                }
                
                if( fCurrentAndBelowButton.getState() == true ) {
                    buttonState = CURRENT_AND_BELOW_BUTTON;
                }
                
                if( fCurrentAndAboveButton.getState() == true ) {
                    buttonState = CURRENT_AND_ABOVE_BUTTON;
                }
                
                return LocalStateFactory.generateState(whichState, buttonState);  
            // The component counts as enabled when at least one button is enabled; see
            // isComponentEnabled.
            case -401:
                boolean enable = isComponentEnabled();
                
                return  StateFactory.generateState( whichState, enable);
              
            default:
                return super.getState( whichState );
        }
    }
    
    // sets component state
    public synchronized void setState(State state) {
        int stateId = state.getStateId();
        
        switch( stateId ) {
            case -402:
                getCommandCenter();
                
                // Only setState(true) is called on the chosen button, and no button is released
                // directly here; an unknown value such as -1 presses nothing.
                switch ( ((IntegerState)state).getValue() ) {
                    case CURRENT_BUTTON:
                        fCurrentLevelButton.setState(true);
                        break;
                    case CURRENT_AND_BELOW_BUTTON:
                        fCurrentAndBelowButton.setState(true);
                        break;
                    case CURRENT_AND_ABOVE_BUTTON:
                        fCurrentAndAboveButton.setState(true);
                        break;
                    default:
                        ;
                }
                
                // Every -402 state is marked consumed, whether its value was recognised or not.
                state.setConsumed( true );
                break;
                
            case -401:
                // The cast assumes a BooleanState; any other State with id -401 throws
                // ClassCastException.
                BooleanState enabledState = (BooleanState)state;
                boolean enable = enabledState.getValue();
                setComponentEnabled( enable );
                break;
            default:
                super.setState( state );
                break;
        }
    }
    
    // register objects members of the component
    public void registerCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();
        
        // Without a command center nothing is registered, so the buttons are not bound to any
        // command id.
        if(commandCenter != null){   
            // Each button gets its own command id: current level 401, current and below 402,
            // current and above 403.
            commandCenter.addCommandSource(fCurrentLevelButton, 401);
            commandCenter.addCommandSource(fCurrentAndBelowButton, 402);
            commandCenter.addCommandSource(fCurrentAndAboveButton, 403);
        }
        
        return;
    }
    
    // construction of the component
    private void construct() {
        // load icons
        fCurrentLevelIcon = new MWImageResource(fCurrentLevelIconFileName,this);
        // Icons must exist before the buttons, because each button is constructed with its icon.
        fCurrentAndBelowIcon = new MWImageResource(fCurrentAndBelowIconFileName,this);
        fCurrentAndAboveIcon = new MWImageResource(fCurrentAndAboveIconFileName,this);
        
        // create group of the components
        fExclusiveGroup = new MWExclusiveGroup();
         
        // now create its components
        fCurrentLevelButton = new CustomMWButton(fCurrentLevelIcon, fExclusiveGroup);        
        // The group was created just above because each button joins it in its constructor call.
        fCurrentAndBelowButton = new CustomMWButton(fCurrentAndBelowIcon, fExclusiveGroup);
        fCurrentAndAboveButton = new CustomMWButton(fCurrentAndAboveIcon, fExclusiveGroup);
       
        // create tooltips for buttons
        fCurrentLevelButtonTooltip = new MWToolTip(fCurrentLevelButton,fCurrentLevelButtonTooltipStr);
        // Each tooltip wraps a button, so the tooltips can only be made after the buttons exist.
        fCurrentAndBelowButtonTooltip = new MWToolTip(fCurrentAndBelowButton,fCurrentAndBelowButtonTooltipStr);
        fCurrentAndAboveButtonTooltip = new MWToolTip(fCurrentAndAboveButton,fCurrentAndAboveButtonTooltipStr);
        
        // set layout
        setLayout(new FlowLayout(FlowLayout.CENTER,0,0));

        // add components
        add(fCurrentLevelButton);
        add(fCurrentAndBelowButton);
        add(fCurrentAndAboveButton);

        // This call goes through this class's own setState, so all three buttons end up enabled.
        setState(LocalStateFactory.generateState(-401, true ));
               
        // initially select the current level button
        setState(LocalStateFactory.generateState(-402, CURRENT_BUTTON ));
        
        return;
    }
    
    // returns enable state of the component
    private boolean isComponentEnabled() {
        // The non-short-circuit | queries every button, and the result is true when any one is
        // enabled. setComponentEnabled sets all three to the same value, so they normally agree.
        return fCurrentLevelButton.isEnabled() | fCurrentAndBelowButton.isEnabled() |
                fCurrentAndAboveButton.isEnabled();
    }
    
    // enabled/disables component
    private void setComponentEnabled( boolean enableComponent ) {
       // All three buttons get the same flag, so the panel is enabled or disabled as a single
       // control.
       fCurrentLevelButton.setEnabled(enableComponent);
       fCurrentAndBelowButton.setEnabled(enableComponent);
       fCurrentAndAboveButton.setEnabled(enableComponent);
    }
    
};
