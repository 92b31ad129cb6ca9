/*
 * Defines the signal selection dialog. It is titled from the SelectSignals string, and its panel
 * is built with the signal builder and widget factory when it is shown. Before the base
 * initialization it broadcasts the three states that SelectionPanel caches: the M-function name
 * (-11), a Simulink proxy bound to this dialog (-13) and the action command (-12).
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.selectiondialog.constructor.SignalSelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SignalSelectionWidgetFactory;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.util.ResourceBundle;

/**
 * <p><code>SignalSelectionDialog</code> is selection dialog corresponding to the
 * Simulink Signal Selection Dialog.</p>
 *
 */
public final class SignalSelectionDialog extends SelectionDialog {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
    
    /**
     * Broadcast as state -12, so its value when initializeStates runs is the command the panel
     * sends when repopulating.
     */
    public String fActionCommand = "GetSignalLayer";
    
    /**
     * <p><code>SignalSelectionDialog</code> primary constructor.</p>
     *
     */
    public SignalSelectionDialog() {
        super(sRes.getString("string.SelectSignals"), -1, -1);
    }
    
    public SignalSelectionDialog(int width, int height) {
        super(sRes.getString("string.SelectSignals"), width, height);
    }
    
    public void showDialog() {
        // The panel is constructed on every showDialog call, before the base class shows the
        // dialog.
        super.constructSelectionPanel(new SignalSelectionPanelBuilder(new SignalSelectionWidgetFactory()));
        super.showDialog();
    }
    
    protected void initializeStates(StateChainRoot chainRoot) {
        // Broadcast before super.initializeStates, so the panel holds these values before any base
        // initialization runs.
        chainRoot.broadcastState(StateFactory.generateState(-11,
            LocalStateFactory.MFunctionName));
        chainRoot.broadcastState(StateFactory.generateState(-13,
            SimulinkProxy.getSimulinkProxy(this)));
        chainRoot.broadcastState(StateFactory.generateState(-12, fActionCommand));
        
        super.initializeStates(chainRoot);
    }
}
