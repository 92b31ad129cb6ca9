package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.mathworks.mwswing.MJDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Simple class for opening a single dialog that replaces its contents based on the requested action.
 * 
 */
public class DialogFactory {

    /**
     * At most one dialog exists at a time. fDialog is cleared when the user closes it, so the next
     * call builds a new one.
     */
    private final JDialog fParent;
    private MJDialog fDialog;

    /**
     * Create an instance of this class that will parent all the dialogs to the given parent.
     * 
     * @param parent
     */
    public DialogFactory(JDialog parent) {
        fParent = parent;
    }

    /**
     * Opens the dialog or replaces the existing contents if the dialog is already displayed. The dialog will be opened
     * as non-modal.
     * 
     * @param panel
     *            to display in the dialog
     * @param title
     *            for the dialog
     * 
     */
    public void showDialog(Component panel, String title) {
        final MJDialog dialog;
        if (null == fDialog) {
            dialog = new MJDialog(fParent, false);
        } else {
            dialog = fDialog;
        }
        dialog.setTitle(title);
        // After the first show only the contents and title change. Size and position are set only
        // for a newly built dialog.
        dialog.getContentPane().removeAll();
        dialog.add(panel);
        if (fDialog == null) {
            fDialog = dialog;
            dialog.pack();
            // Usable area is the screen size minus the screen insets. For example, 1920x1080 with
            // a 40-pixel bottom inset caps the dialog at 1920x1040.
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            screenSize.width -= (insets.left + insets.right);
            screenSize.height -= (insets.top + insets.bottom);
            dialog.setSize(Math.min(screenSize.width, dialog.getWidth()), Math.min(screenSize.height, dialog.getHeight()));
            dialog.setLocationRelativeTo(fParent);
            // make sure the title bar isn't off-screen
            Point location = dialog.getLocation();
            // Clamped to the top-left of the usable area so the title bar stays reachable.
            location.x = Math.max(location.x, insets.left);
            location.y = Math.max(location.y, insets.top);
            dialog.setLocation(location);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // de-reference the dialog in case we need to re-open it:
                    fDialog = null;
                }
            });
        }
        dialog.setVisible(true);
    }
}
