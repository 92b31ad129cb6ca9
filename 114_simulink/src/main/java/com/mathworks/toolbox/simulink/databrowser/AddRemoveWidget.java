package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

///////////////////////////////////////////////////////////////
/**
 * The purpose of this class is to provide a panel for the New and
 * Remove button.
 * 
 */
///////////////////////////////////////////////////////////////
public class AddRemoveWidget extends StateMulticastCmdPanel {

    /**
     * Constructor method
     */
    public AddRemoveWidget() {
        // Instance field initializers run before this constructor body, so the label and tooltip
        // strings are already loaded when construct() uses them. The static bundle is loaded when
        // the class is initialized, even though it is declared last.
        construct();
    }
    
    /**
     * Only id -601 is answered here. Every other id goes to the superclass.
     */
    public State getState(int stateId) {

        switch (stateId) {
            // Add/remove enable state.
            case -601: {
                // This state is true when either button is enabled, so a pair where only one
                // button is on still reads as enabled.
                return StateFactory.generateState(-601, isComponentEnabled());
            }
            default: {
                return super.getState(stateId);
            }
        }
    }

    public synchronized void setState(State state) {

        switch (state.getStateId()) {
            // Add/remove enable state.
            case -601: {
                // A state carrying id -601 must be a BooleanState, or the cast throws
                // ClassCastException. Both buttons always get the same value.
                setComponentEnabled(((BooleanState) state).getValue());
                break;
            }
            default: {
                super.setState(state);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    /**
     * Register the command sources for the buttons associated with _fCommandCenter_.
     *
     * <p> _registerCommandSources_ registers the buttons with the command
     * center (if any).
     */
    ////////////////////////////////////////////////////////////////
    public void registerCommandSources() {

        MWCommandCenter commandCenter = getCommandCenter();
        // Without a command center neither button is registered as a command source.
        if (commandCenter != null) {
            // New and remove commands.
            commandCenter.addCommandSource(fNewButton, 601);
            // The command ids 601 and 602 are separate from the enable state id -601.
            commandCenter.addCommandSource(fRemoveButton, 602);
        }
    }

    ////////////////////////////////////////////////////////////////
    /**
     * Construct the widget.
     */
    ////////////////////////////////////////////////////////////////
    private void construct() {

        fNewButton = new CustomMWButton(fNewButtonLabel);
        fRemoveButton = new CustomMWButton(fRemoveButtonLabel);

        fNewButtonTooltip = new MWToolTip(fNewButton, fNewButtonTooltipStr);
        fRemoveButtonTooltip = new MWToolTip(fRemoveButton, fRemoveButtonTooltipStr);

        setLayout(new GridLayout());
        add(fNewButton);
        add(fRemoveButton);
    }

    private boolean isComponentEnabled() {
        return (fNewButton.isEnabled() | fRemoveButton.isEnabled());
    }

    private void setComponentEnabled(boolean enabled) {
        fNewButton.setEnabled(enabled);
        fRemoveButton.setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////
    /// New button label from the resource bundle.
    private String fNewButtonLabel = sRes.getString("button.new");

    /////////////////////////////////////////////////////////////
    /// Remove button label from the resource bundle.
    private String fRemoveButtonLabel = sRes.getString("button.remove");

    /////////////////////////////////////////////////////////////
    /// New button tool tip from the resource bundle.
    private String fNewButtonTooltipStr = sRes.getString("tooltip.new");

    /////////////////////////////////////////////////////////////
    /// Remove button tool tip from the resource bundle.
    private String fRemoveButtonTooltipStr = sRes.getString("tooltip.remove");

    /// For buttons.
    private MWButton fNewButton;
    private MWButton fRemoveButton;

    /// For tool tips.
    private MWToolTip fNewButtonTooltip;
    private MWToolTip fRemoveButtonTooltip;

    /////////////////////////////////////////////////////////////
    /// The local resource bundle.
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

}
