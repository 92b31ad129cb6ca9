package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateContainer;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

///////////////////////////////////////////////////////////////////////////
/**
 * The main purpose of this class is to manage and communicate the panels
 * used by Data Browser.
 */
///////////////////////////////////////////////////////////////////////////
public class DataBrowser extends MWFrame
                implements MWCommandCenterOwner,
                           MWCommandTarget,
                           StateChainRoot, StateContainer {

    
///////////////////////////////////////////////////////////////////////////
/**
 * Constructor method for creating main Data Browser (frame) window 
 * with screen width (w) and height (h) respectively.
 */ 
///////////////////////////////////////////////////////////////////////////
public DataBrowser(int w, int h) {
    // Initialize the MWFrame with the Data Browser's name.
    super(DIALOG_TITLE);

    // Construct the Data Browser frame.
    construct();

    // construct() runs before these are stored, so during construction both still hold -1.
    fScreenWidth = w;
    fScreenHight = h;
}

    
///////////////////////////////////////////////////////////////////////////
/** Activate the Data Browser.*/
///////////////////////////////////////////////////////////////////////////
public void showDataBrowser() {
    // Position and size are fixed at 100,100 and 600x500 whatever screen size was passed in.
    setLocation(100, 100);
    setSize(fPrefWidth, fPrefHight);
    setResizable(true);
    setVisible(true);
}


///////////////////////////////////////////////////////////////////////////
/**
 * Entry point for closing the Data Browser dialog.  Typically called from
 * the WindowListener when closing from the system menu.
 */
///////////////////////////////////////////////////////////////////////////
public void disposeDataBrowser() {
    // The frame is disposed first, and only then is command 3 sent through the command center to
    // the panels.
    dispose();

    // Dispose command.
    fCommandCenter.doCommand(3);
}

    
///////////////////////////////////////////////////////////////////////////
/**
 * Refresh the Data Browser's main frame.
 */ 
///////////////////////////////////////////////////////////////////////////
public void refreshDataBrowser() {
    // Refresh command.
    fCommandCenter.doCommand(7);
}


///////////////////////////////////////////////////////////////////////////
//// MWCommandCenterOwner interface

///////////////////////////////////////////////////////////////////////////
/**
 * Get the command center associated with this object.
 * 
 * @return the command center associated with this object.
 */
///////////////////////////////////////////////////////////////////////////
public MWCommandCenter getCommandCenter() {
    return fCommandCenter;
}


///////////////////////////////////////////////////////////////////////////
/**
 * Execute the command identified by _commandId_.  This is NOP here.
 * 
 * @param commandId      The identifier for the command to execute.
 */
///////////////////////////////////////////////////////////////////////////
public void doCommand(int commandId) {
}


///////////////////////////////////////////////////////////////////////////
//// StateChainRoot interface

///////////////////////////////////////////////////////////////////////////
/**
 * Look up a state.  This always returns null here.
 * 
 * @param stateId   The type of the state to locate.
 * @return null.
 */
///////////////////////////////////////////////////////////////////////////
public State lookupState(int stateId) {
    return null;
}


///////////////////////////////////////////////////////////////////////////
/**
 * Broadcast the state _state_ to all chains which begin _fStateChainRoot_.
 * 
 * @param state   The state to broadcast.
 */
///////////////////////////////////////////////////////////////////////////
public void broadcastState(State state) {
    fStateChainRoot.broadcastState(state);
}


///////////////////////////////////////////////////////////////////////////
//// StateContainer interface

///////////////////////////////////////////////////////////////////////////
/**
 * Return the state of this container of the type specified by
 * _stateId_.  This always returns null here.
 * 
 * @param stateId   The type of the state to retrieve.
 * @return null.
 */
///////////////////////////////////////////////////////////////////////////
public State getState(int stateId) {
    return null;
}


///////////////////////////////////////////////////////////////////////////
/**
 * Set the state of anything contained within this container associated
 * with the type of state of _state_.  This is NOP here.
 * 
 * @param state   The state to broadcast.
 */
///////////////////////////////////////////////////////////////////////////
public void setState(State state) {
}


///////////////////////////////////////////////////////////////////////////
/**
 * Construct the widget.
 */
///////////////////////////////////////////////////////////////////////////
private void construct() {

    // Create Data Browser panel.
    fDBrowserPanel = new DataBrowserPanel(this);

    // Create the Data Browser command center.
    fCommandCenter = new MWCommandCenter(fDBrowserPanel);

    // For state broadcasting corresponding to data-browser's state chain root instance.
    fStateChainRoot = fDBrowserPanel;

    // Sets its command center and state chain root to the panel.
    fDBrowserPanel.setCommandCenter(fCommandCenter);
    // The panel's chain root must be set before initializeStates(). Handling the -1 state makes
    // the panel rebroadcast through getChainRoot().
    fDBrowserPanel.setChainRoot(fStateChainRoot);

    // Data browser's state initial setting command call.
    initializeStates();

    // Close and help buttons.
    fOKButton = new MWButton(sRes.getString("button.close"));
    fHelpButton = new MWButton(sRes.getString("button.help"));

    // Bottom button panel.
    MWPanel panel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    // Leaves a 5-pixel gap below the bottom buttons.
    panel.setInsets(new Insets(0, 0, 5, 0));
    // Help is added before Close, so in the right-aligned row Close sits at the far right.
    panel.add(fHelpButton);
    panel.add(fOKButton);

    add(fDBrowserPanel, BorderLayout.CENTER);
    add(panel, BorderLayout.SOUTH);

    // One activater is bound to the panel here, and a second one, bound to the frame, is added
    // below.
    addWindowListener(new MWWindowActivater(fDBrowserPanel));

    fOKButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Closing goes through the panel, which unregisters it from the window registry before
            // disposing. Calling dispose() directly would leave a registry entry, and the launcher
            // would then find a closed browser by its title.
            fDBrowserPanel.closeWindow();
        }
    });

    fHelpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            MLHelpServices.displayTopic("simulink", "data_explorer");
        }
    });

    //////////////////////////////////////////////////////////////////////////////
    /// Trigger an activate command when the Data Browser transitions to become active
    addWindowListener(new MWWindowActivater(this) {
        public void windowClosing(WindowEvent e) {
            // The system-menu close takes the same path as the Close button, so the registry entry
            // is removed either way.
            fDBrowserPanel.closeWindow();
        }

        public void windowActivated(WindowEvent e) {
            // Command 2 is sent every time the frame becomes active, not only the first time.
            fCommandCenter.doCommand(2);
        }
    });

    ///////////////////////////////////////////////////////////////////////////
    /// Adding commands to the new frame.
    fCommandCenter.addCommand(2, true, 0);
    fCommandCenter.addCommand(1, true, 0);
    fCommandCenter.addCommand(3, true, 0);
    fCommandCenter.addCommand(4, true, 0);
    fCommandCenter.addCommand(5, true, 0);
    fCommandCenter.addCommand(6, true, 0);
    fCommandCenter.addCommand(7, true, 0);

}

///////////////////////////////////////////////////////////////////////////
/**
 * Initialize the Data Browser's state.
 */ 
///////////////////////////////////////////////////////////////////////////
private void initializeStates() {

    // Initializing the state for enabling panels in the Data Browser.
    fStateChainRoot.broadcastState(StateFactory.generateState(-1, true));

    // Initial m-function name value.
    fStateChainRoot.broadcastState(StateFactory.generateState(-22,
            LocalStateFactory.MFunctionName));

    // Initial add/remove, cut/copy/paste and context menu states.
    fStateChainRoot.broadcastState(StateFactory.generateState(-601, false));
    // The add/remove (-601), cut/copy/paste (-701) and -401 states all start as false, after the
    // panels have been enabled with -1.
    fStateChainRoot.broadcastState(StateFactory.generateState(-701, false));
    fStateChainRoot.broadcastState(StateFactory.generateState(-401, false));
}


// Private data items

/////////////////////////////////////////////////////////////
/// The local resource bundle.
private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

/////////////////////////////////////////////////////////////
/// Dialog title from the resource bundle.
public static final String DIALOG_TITLE = sRes.getString("string.DialogTitle");

/// Data Browser's main window preferred width and height.
private int fPrefWidth = 600;
private int fPrefHight = 500;

/// Screen width and height.
private int fScreenWidth = -1;
private int fScreenHight = -1;

/// The main panel of the window.
private DataBrowserPanel fDBrowserPanel;

/// Set to the bottom part of the main panel for the close button.
private MWButton fOKButton;

/// Set to the bottom part of the main panel for the help button.
private MWButton fHelpButton;

/// Data browser panel's command center.
private MWCommandCenter fCommandCenter;

/// State chain root used for broadcasting.
private StateChainRoot fStateChainRoot;

}
