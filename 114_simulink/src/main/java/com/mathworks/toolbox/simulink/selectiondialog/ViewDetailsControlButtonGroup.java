/*
 * Shows two image buttons in one exclusive group that switch between list and detailed views.
 * State -201 selects a button and state -200 enables or disables both. Commands 201 and 202 are
 * bound to the buttons and follow the enabled state. Construction starts with both buttons enabled
 * and list view selected.
 */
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
 * <p><code>ViewDetailsControlButtonGroup</code> is a response widget associated with
 * the List View/Detailed View switch-like button pair.</p>
 *
 */

public class ViewDetailsControlButtonGroup extends StateMulticastCmdPanel {
    /**
     * These values serve both as the view values carried by state -201 and as the command ids the
     * buttons are registered under.
     */
    public static final int LIST_VIEW_BUTTON = 201;
    public static final int DETAILED_VIEW_BUTTON = 202;
    
    private MWButton fListViewButton;
    private MWButton fDetailedViewButton;
    private MWExclusiveGroup fExclusiveGroup;
    private MWToolTip fListViewButtonTooltip;
    private MWToolTip fDetailedViewButtonTooltip;
    private String fListViewIconFileName = "resources/ListViewIcon.gif";
    private String fDetailedViewIconFileName = "resources/DetailedViewIcon.gif";
    private MWImageResource fListViewIcon = null;
    private MWImageResource fDetailedViewIcon = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
    //
    //  Default Constructor
    //
    public ViewDetailsControlButtonGroup() {
        super();
        construct();
    }
    
    //
    //  Overridden state handling
    //
    public synchronized void setState(State stateToSet) {
        // States -201 and -200 are handled entirely here and marked consumed; every other id goes
        // to the base class.
        switch (stateToSet.getStateId()) {
        case -201:
            {
                MWCommandCenter cc = getCommandCenter();
                int viewType = ((IntegerState)stateToSet).getValue();
                
                switch (viewType) {
                case LIST_VIEW_BUTTON:
                    fListViewButton.setState(true);
                    break;
                    
                case DETAILED_VIEW_BUTTON:
                    fDetailedViewButton.setState(true);
                    break;
                    
                default:
                    Assert._assert(true);
                    break;
                }
                
                stateToSet.setConsumed(true);
            }
            break;
                        
        case -200:
            {
                MWCommandCenter cc = getCommandCenter();
                boolean enable = ((BooleanState)stateToSet).getValue();
                
                fListViewButton.setEnabled(enable);
                fDetailedViewButton.setEnabled(enable);
                
                // The command center is asked to refresh commands 201 and 202 only when one is
                // attached.
                if (cc != null) {
                    cc.updateCommand(201);
                    cc.updateCommand(202);
                }
                
                stateToSet.setConsumed(true);
            }
            break;
            
        default:
            super.setState(stateToSet);
            break;
        }
    }
    
    public State getState(int stateType) {
        switch (stateType) {
        case -201:
            {
                // Stays -1 when neither button is on. The returned state carries id -101 with
                // value 201 or 202.
                int viewDetails = -1;
                
                if (fListViewButton.getState()) {
                    viewDetails = ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON;
                }
                if (fDetailedViewButton.getState()) {
                    viewDetails = ViewDetailsControlButtonGroup.DETAILED_VIEW_BUTTON;
                }
                
                return LocalStateFactory.generateState(-101, viewDetails);
            }
            
        case -200:
            {
                // Reports enabled only when both buttons are enabled.
                boolean enable = (fListViewButton.isEnabled() && fDetailedViewButton.isEnabled());
                
                return LocalStateFactory.generateState(-200, enable);
            }                
            
        default:
            return super.getState(stateType);
        }
    }
    
    //
    // Enabling/Disabling the list and detailed view command sources
    //
    public boolean isCommandEnabled(int command) {
        switch (command) {
        case 201:
        case 202:
            // Both commands share the single enabled flag from state -200.
            return ((BooleanState)getState(-200)).getValue();
            
        default:
            return super.isCommandEnabled(command);
        }
    }
    
    //
    // Registering MWCommandSource response objects
    //
    public void registerCommandSources() {
        // Does nothing without a command center, so the buttons stay unbound until one exists.
        MWCommandCenter cc = getCommandCenter();
        if (cc != null) {
            cc.addCommandSource(fListViewButton, 201);
            cc.addCommandSource(fDetailedViewButton, 202);
        }
    }
    
    //
    // Deregistering MWCommandSource response objects
    //
    public void unregisterCommandSources() {
        MWCommandCenter cc = getCommandCenter();
        if (cc != null) {
            cc.removeCommandSource(fListViewButton, 201);
            cc.removeCommandSource(fDetailedViewButton, 202);
        }
    }
    
    //
    // General Construction of the Object
    //
    private void construct() {
        fListViewIcon = new MWImageResource(fListViewIconFileName, this);
        fDetailedViewIcon = new MWImageResource(fDetailedViewIconFileName, this);
        
        fExclusiveGroup = new MWExclusiveGroup();
        fListViewButton = new CustomMWButton(fListViewIcon, fExclusiveGroup);
        fDetailedViewButton = new CustomMWButton(fDetailedViewIcon, fExclusiveGroup);
        fListViewButtonTooltip = new MWToolTip(fListViewButton, sRes.getString("tooltip.ListView"));
        fDetailedViewButtonTooltip = new MWToolTip(fDetailedViewButton, sRes.getString("tooltip.DetailedView"));
        
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        add(fListViewButton);
        add(fDetailedViewButton);
        
        // Enabling comes before selection. Because setState is used, the same code paths set the
        // initial values.
        setState(LocalStateFactory.generateState(-200, true));
        setState(LocalStateFactory.generateState(-201, ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON));
    }
    
}
