package com.mathworks.mlwidgets.debug;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

/**
 * The "Stop if Errors/Warnings" dialog of the Debug menu: for each condition the user checks or
 * unchecks, the debugger is told to stop or not to stop there (dbstop if ... / dbclear if ...).
 */
class StopIfDialog {
    private static final ResourceBundle sRes = DebugActions.sRes;
    private static final String[] CONDITIONS = { "error", "caught error", "warning", "naninf" };
    private static final boolean[] sStops = new boolean[CONDITIONS.length];

    private final MJFrame fParent;

    StopIfDialog(MJFrame parent) {
        fParent = parent;
    }

    void showDialog() {
        MJPanel panel = new MJPanel(new GridLayout(CONDITIONS.length, 1));
        MJCheckBox[] boxes = new MJCheckBox[CONDITIONS.length];
        for (int i = 0; i < CONDITIONS.length; i++) {
            boxes[i] = new MJCheckBox(sRes.getString("stopif." + CONDITIONS[i].replace(' ', '_')), sStops[i]);
            panel.add(boxes[i]);
        }
        int answer = MJOptionPane.showConfirmDialog(fParent, panel, sRes.getString("stopif.title"),
                                                    MJOptionPane.OK_CANCEL_OPTION,
                                                    MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        for (int i = 0; i < CONDITIONS.length; i++) {
            if (boxes[i].isSelected() != sStops[i]) {
                sStops[i] = boxes[i].isSelected();
                MLExecuteServices.consoleEval((sStops[i] ? "dbstop if " : "dbclear if ") + CONDITIONS[i]);
            }
        }
    }
}
