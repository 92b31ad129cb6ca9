package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * The two switches above the data hierarchy: look under masks (state -801, command 801) and follow
 * links (state -802, command 802); state -800 enables them.
 */
public class MasksLinksControlButtonGroup extends StateMulticastCmdPanel {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    private MWCheckbox fLookUnderMasksBox;
    private MWCheckbox fFollowLinksBox;

    public MasksLinksControlButtonGroup() {
        fLookUnderMasksBox = new MWCheckbox(sRes.getString("button.LookUnderMasks"), false);
        fFollowLinksBox = new MWCheckbox(sRes.getString("button.FollowLinks"), false);

        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(fLookUnderMasksBox);
        add(fFollowLinksBox);
    }

    public State getState(int whichState) {
        switch (whichState) {
            case -801:
                return StateFactory.generateState(whichState, fLookUnderMasksBox.getState());
            case -802:
                return StateFactory.generateState(whichState, fFollowLinksBox.getState());
            case -800:
                return StateFactory.generateState(whichState, fLookUnderMasksBox.isEnabled());
            default:
                return super.getState(whichState);
        }
    }

    public synchronized void setState(State state) {
        switch (state.getStateId()) {
            case -801:
                fLookUnderMasksBox.setState(((BooleanState) state).getValue());
                state.setConsumed(true);
                break;
            case -802:
                fFollowLinksBox.setState(((BooleanState) state).getValue());
                state.setConsumed(true);
                break;
            case -800:
                boolean enable = ((BooleanState) state).getValue();
                fLookUnderMasksBox.setEnabled(enable);
                fFollowLinksBox.setEnabled(enable);
                break;
            default:
                super.setState(state);
                break;
        }
    }

    public void registerCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();

        if (commandCenter != null) {
            commandCenter.addCommandSource(fLookUnderMasksBox, 801);
            commandCenter.addCommandSource(fFollowLinksBox, 802);
        }
    }
}
