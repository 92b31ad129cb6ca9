package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;

/**
 * The action of the "New session" menu item: returns the tool to its defaults, first offering to
 * save a session whose data would be lost.
 */
class NewAction extends MJAbstractAction {
    // (Main) BERTool frame.
    private BERFrame frame;

    NewAction(BERFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        if (!BERFrame.getClosable() || frame.getIsSimulating()) {
            return;
        }
        if (!frame.getSessionSaved()
                && frame.getDataViewer().getExportFlags().contains(Boolean.FALSE)) {
            BERFrame.setClosable(false);
            int answer = MJOptionPane.showConfirmDialog(frame,
                    Util.getResources().getString("saveSessionQ"));
            BERFrame.setClosable(true);
            if (answer == JOptionPane.YES_OPTION) {
                frame.getSaveAction().actionPerformed(e);
            } else if (answer != JOptionPane.NO_OPTION) {
                return;
            }
        }
        frame.reset();
        frame.setSessionSaved(true);
        frame.getStatusBar().setText(" ");
    }
}
