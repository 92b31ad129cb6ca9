/*
 * Builds the Data Browser's main panel, a splitter with the object list and the property editor
 * side by side, and acts as the window owner for its frame. When it is given a frame it registers
 * itself in the window registry, which is how the launcher later finds an open browser by its
 * title. State queries get fixed default values, except the panel enable state, which is read from
 * and written to every id in LocalStateFactory.getEnableStateIds() through the chain root. Closing
 * unregisters the panel and then disposes the frame.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdSplitter;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

///////////////////////////////////////////////////////////////////////////
/**
 * The main purpose of this class is to embed all components of the MathWorks
 * data-browser.   <br>
 * <em> Superclass </em><br>
 *   StateBroadcastingCmdPanel <br>
 * @see com.mathworks.mwt.window.MWWindowOwner
 * 
 * 
 */
///////////////////////////////////////////////////////////////////////////
public class DataBrowserPanel extends StateBroadcastingCmdPanel implements MWWindowOwner {


    ///////////////////////////////////////////////////////////////////////////
    /** Create a new instance of DataBrowserPanel. */
    ///////////////////////////////////////////////////////////////////////////
    public DataBrowserPanel() {
        // A panel built without a frame is never registered, and its closeWindow and setActive
        // calls do nothing.
        this(null);
    }


    ///////////////////////////////////////////////////////////////////////////
    /** Create a new instance of DataBrowserPanel. */
    ///////////////////////////////////////////////////////////////////////////
    public DataBrowserPanel(DataBrowser frame) {

        // Construct the Data Browser panel.
        construct();

        // Reference to the DataBrowser instance.
        fBrowserFrame = frame;

        // Add DataBrowser to WindowRegistry only if fBrowserFrame is not null.
        if (fBrowserFrame != null) {
            // construct() has already run before this point, so building the child panels cannot
            // rely on fBrowserFrame being set.
            WindowRegistry.getRegistry().register(this);
        }
    }

    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public int closeWindow() {

        // Without a frame nothing is unregistered or disposed, yet 0 is still returned.
        if (fBrowserFrame != null) {
            // Unregistering first means a later launcher lookup will not find this closing window
            // and reuse it; disposeDataBrowser then also sends command 3 through the frame's
            // command center.
            WindowRegistry.getRegistry().unregister(this);
            fBrowserFrame.disposeDataBrowser();
        }

        return 0;
    }

    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public void setActive(boolean active) {

        // Only a request to activate brings the frame to the front; a request to deactivate is
        // ignored.
        if ((active) && (fBrowserFrame != null)) {
            fBrowserFrame.toFront();
        }
    }

    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public String getShortName() {
        return DataBrowser.DIALOG_TITLE;
    }

    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public String getLongName() {
        // The launcher compares this long name with DataBrowser.DIALOG_TITLE, so both names must
        // stay equal to the title for an open browser to be reused.
        return getShortName();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** Return the DataBrowser instance. */
    ///////////////////////////////////////////////////////////////////////////
    public DataBrowser getDataBrowser() {
        return fBrowserFrame;
    }

    
    /** {@inheritDoc} */ 
    ///////////////////////////////////////////////////////////////////////////
    public State getState(int stateId) {

        // Apart from -1, each listed id returns a new state built from a constant, so the value
        // never reflects the current UI; ids not listed here fall through to the superclass.
        switch (stateId) {
            case -802: {
                return StateFactory.generateState(-802, false);
            }

            case -801: {
                return StateFactory.generateState(-801, false);
            }

            case -800: {
                return StateFactory.generateState(-800, true);
            }

            case -402: {
                return StateFactory.generateState(-402, 101);
            }

            case -401: {
                return StateFactory.generateState(-401, true);
            }

            // Default entry: the MATLAB workspace.
            case -102: {
                return StateFactory.generateState(stateId, 
                        new EntryDataRec(0, 
                                -1,
                                -1.0,
                                sRes.getString("string.MatlabWorkspace"),"", false));
            }

            case -101: {
                return StateFactory.generateState(-101, true);
            }

            // Data browser panel enable state.
            case -1: {
                // The enable state is not stored here; it is worked out on each call from the
                // enable states of the child ids.
                return StateFactory.generateState(-1, 
                        isDataBrowserPanelEnabled());
            }
            
            default: {
                return super.getState(stateId);
            }
        }
    }


    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public synchronized void setState(State state) {

        switch (state.getStateId()) {
            // Data browser panel enable state.
            case -1: {
                // A state with id -1 must be a BooleanState, or this cast throws
                // ClassCastException.
                setDataBrowserPanelEnabled(((BooleanState) state).getValue());
                break;
            }
            default: {
                super.setState(state);
            }
        }
    }


    /** {@inheritDoc} */
    ///////////////////////////////////////////////////////////////////////////
    public void doCommand(int commandId) {

        switch (commandId) {
            case 1: {
                // Command 1 is passed on as command 2 through the command center, the same command
                // the frame sends when its window is activated; every other command goes to the
                // superclass.
                getCommandCenter().doCommand(2);
                break;
            }
            default: {
                super.doCommand(commandId);
            }
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    /// Construct the widget for the DataBrowser instance.
    private void construct() {

        setLayout(new BorderLayout());

        ObjectListPanel objectListPanel = new ObjectListPanel();
        PropertyEditorPanel propertyEditorPanel = new PropertyEditorPanel();

        // ObjectListPanel and PropertyEditorPanel side by side.
        fSplitter2 = new StateBroadcastingCmdSplitter(objectListPanel, propertyEditorPanel,
                0);

        // 0.5 puts the divider halfway across, so both panels start at equal width.
        fSplitter2.setDividerLocation(0.5);

        add(fSplitter2);
    }

    private void setDataBrowserPanelEnabled(boolean enable) {

        int[] enableStateIds = LocalStateFactory.getEnableStateIds();
        StateChainRoot stateChainRoot = this.getChainRoot();

        // The same value is broadcast once for each enable id, one after another; an empty id
        // array changes nothing.
        for (int i = 0; i < enableStateIds.length; i++) {
            stateChainRoot.broadcastState(StateFactory.generateState(enableStateIds[i], enable));
        }
    }
    
    private boolean isDataBrowserPanelEnabled() {
        
        int[] enableStateIds = LocalStateFactory.getEnableStateIds();
        StateChainRoot stateChainRoot = this.getChainRoot();
        boolean ret = false;
        
        for (int i=0;i<enableStateIds.length;i++) {
            // The result is true as soon as any id reports true. For ids {a, b, c} with only b
            // enabled, the loop stops at b and never looks up c. An empty id array gives false,
            // and each lookup must return a BooleanState, because a null result here throws
            // NullPointerException.
            ret |= ((BooleanState) stateChainRoot.lookupState(enableStateIds[i])).getValue();
            if(ret) {
                break;
            }
        }
        
        return ret;
    }

    ////////////////////////////////////////////////////////////
    /// The local resource bundle.
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    /// Data browser object.
    private DataBrowser fBrowserFrame;

    /// Panel split bars.
    private StateBroadcastingCmdSplitter fSplitter1;
    private StateBroadcastingCmdSplitter fSplitter2;

}
