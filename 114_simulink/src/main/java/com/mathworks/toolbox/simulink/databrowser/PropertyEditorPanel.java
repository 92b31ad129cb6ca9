package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdGroupbox;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/**
 * The property side of the data browser, beside the object list; state -201 enables it.
 */
public class PropertyEditorPanel extends StateBroadcastingCmdGroupbox {

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    private static final String fPanelTitle = sRes.getString("string.PropertyEditor");

    public PropertyEditorPanel() {
        super(fPanelTitle, 1);
        setLayoutManager(new BorderLayout());
    }

    public State getState(int stateId) {
        if (stateId == -201) {
            return StateFactory.generateState(-201, isEnabled());
        }
        return super.getState(stateId);
    }

    public synchronized void setState(State state) {
        if (state.getStateId() == -201) {
            setEnabled(((BooleanState) state).getValue());
            state.setConsumed(true);
        } else {
            super.setState(state);
        }
    }
}
