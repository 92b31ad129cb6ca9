package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

///////////////////////////////////////////////////////////////
/**
 * The purpose of this class is to provide a panel for the cut, copy and
 * paste buttons.
 * 
 */
///////////////////////////////////////////////////////////////
public class CutCopyPasteButtonGroup extends StateMulticastCmdPanel {

    /**
     * Constructor method
     */
    public CutCopyPasteButtonGroup() {
        // The tooltip strings, icon file names and the static bundle are all set before
        // construct() runs, because field initializers precede the constructor body.
        construct();
    }
    
    /**
     * Only id -701 is answered here. Every other id goes to the superclass.
     */
    public State getState(int stateId) {

        switch (stateId) {
            // Cut/copy/paste enable state.
            case -701: {
                // The group reads as enabled when any one of the three buttons is enabled.
                return StateFactory.generateState(-701, isComponentEnabled());
            }
            default: {
                return super.getState(stateId);
            }
        }
    }

    public synchronized void setState(State state) {

        switch (state.getStateId()) {
            // Cut/copy/paste enable state.
            case -701: {
                // A state carrying id -701 must be a BooleanState, or the cast throws
                // ClassCastException. All three buttons get the same value.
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
     * Register the command sources associated with _fCommandCenter_.
     * <p>
     * _registerCommandSources_ registers the buttons with the command
     * center (if any).
     */
    ////////////////////////////////////////////////////////////////
    public void registerCommandSources() {
        
        MWCommandCenter commandCenter = getCommandCenter();
        // Without a command center none of the buttons is registered.
        if (commandCenter != null) {
            // Cut, copy and paste commands.
            commandCenter.addCommandSource(fCutButton, 702);
            // Cut maps to 702, copy to 701 and paste to 703, so the ids do not follow the button
            // order. The state id -701 is the group's enable state, not a command.
            commandCenter.addCommandSource(fCopyButton, 701);
            commandCenter.addCommandSource(fPasteButton, 703);
        }
    }

    ////////////////////////////////////////////////////////////////
    /** Construct the widget. */
    private void construct() {

        // Icon pictures.
        fCutIcon = new MWImageResource(fCutIconFileName, this);
        // The file names are relative paths under resources, and the panel itself is passed with
        // each one.
        fCopyIcon = new MWImageResource(fCopyIconFileName, this);
        fPasteIcon = new MWImageResource(fPasteIconFileName, this);

        // Buttons.
        fCutButton = new CustomMWButton(fCutIcon);
        // These buttons show icons only. Their text comes from the tooltips.
        fCopyButton = new CustomMWButton(fCopyIcon);
        fPasteButton = new CustomMWButton(fPasteIcon);

        // Tool tips.
        fCutButtonTooltip = new MWToolTip(fCutButton, fCutButtonTooltipStr);
        // The tooltip text is read from the button.cut, button.copy and button.paste keys, not
        // from tooltip keys.
        fCopyButtonTooltip = new MWToolTip(fCopyButton, fCopyButtonTooltipStr);
        fPasteButtonTooltip = new MWToolTip(fPasteButton, fPasteButtonTooltipStr);

        // Centered with zero horizontal and vertical gaps, so the three buttons sit flush against
        // each other.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        add(fCutButton);
        add(fCopyButton);
        add(fPasteButton);
    }

    private boolean isComponentEnabled() {
        return (fCutButton.isEnabled() | fCopyButton.isEnabled() | fPasteButton.isEnabled());
    }

    private void setComponentEnabled(boolean enabled) {
        fCutButton.setEnabled(enabled);
        fCopyButton.setEnabled(enabled);
        fPasteButton.setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////
    /// The local resource bundle.
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    /////////////////////////////////////////////////////////////
    /// Cut button tool tip from the resource bundle.
    private String fCutButtonTooltipStr = sRes.getString("button.cut");

    /////////////////////////////////////////////////////////////
    /// Copy button tool tip from the resource bundle.
    private String fCopyButtonTooltipStr = sRes.getString("button.copy");

    /////////////////////////////////////////////////////////////
    /// Paste button tool tip from the resource bundle.
    private String fPasteButtonTooltipStr = sRes.getString("button.paste");

    /////////////////////////////////////////////////////////////
    /// Cut icon image file.
    private String fCutIconFileName = "resources/Cut.gif";

    /////////////////////////////////////////////////////////////
    /// Copy icon image file.
    private String fCopyIconFileName = "resources/Copy.gif";

    /////////////////////////////////////////////////////////////
    /// Paste icon image file.
    private String fPasteIconFileName = "resources/Paste.gif";

    /// For buttons.
    private MWButton fCutButton;
    private MWButton fCopyButton;
    private MWButton fPasteButton;

    /// For icons.
    private MWImageResource fCutIcon;
    private MWImageResource fCopyIcon;
    private MWImageResource fPasteIcon;

    /// For tool tips.
    private MWToolTip fCutButtonTooltip;
    private MWToolTip fCopyButtonTooltip;
    private MWToolTip fPasteButtonTooltip;

}
