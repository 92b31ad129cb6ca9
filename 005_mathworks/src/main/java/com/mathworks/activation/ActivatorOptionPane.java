/*
 * Shows a message dialog with either an OK button or Yes and No buttons, and returns a number for
 * the button that was pressed. show keeps the pane and dialog in static fields, then relies on the
 * dialog from createDialog being modal, so that setVisible returns only after ButtonListener has
 * stored a value and hidden the dialog. Because those fields are shared, only one dialog can be
 * served at a time.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *
 * Option pane
 */

public class ActivatorOptionPane extends MJOptionPane {
    private static JDialog dialog;
    private static MJOptionPane pane;
    /**
     * Maps button commands to option values: yes and ok give 0, no gives 1, and cancel gives 2. It
     * acts on the static pane and dialog, so it always serves the most recently shown dialog.
     */
    private static final class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            final String cmd = e.getActionCommand();
            if (cmd.equals("yes")) {
                pane.setValue(new Integer(0));
            }
            else if (cmd.equals("no")) {
                pane.setValue(new Integer(1));
            }
            else if (cmd.equals("ok")) {
                pane.setValue(new Integer(0));
            }
            else if (cmd.equals("cancel")) {
                pane.setValue(new Integer(2));
            }
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    static int show(JFrame frame, String text, String title, int choice, int option) {
        final ActivatorLabel label = new ActivatorLabel(text, true);
        final MJButton okButton = new MJButton("&OK");
        okButton.setActionCommand("ok");
        final MJButton yesButton = new MJButton("&Yes");
        yesButton.setActionCommand("yes");
        final MJButton noButton = new MJButton("&No");
        noButton.setActionCommand("no");
        final MJButton cancelButton = new MJButton("&Cancel");
        cancelButton.setActionCommand("cancel");
        final ButtonListener buttonListener = new ButtonListener();
        okButton.addActionListener(buttonListener);
        yesButton.addActionListener(buttonListener);
        noButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        // DEFAULT_OPTION gets only an OK button; any other option value gets Yes and No, with the
        // first button as the initial selection.
        final MJButton[] buttons = (option == JOptionPane.DEFAULT_OPTION) ?
                new MJButton[] { okButton } :
                new MJButton[] { yesButton, noButton };
        pane = new MJOptionPane(label, choice, option, null, buttons, buttons[0]);
        dialog = pane.createDialog(frame, title);

        dialog.setContentPane(pane);

        pane.setFocusCycleRoot(true);
        dialog.pack();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int displayedScreenHeight = screenSize.height;
        final int displayedScreenWidth = screenSize.width;
        final int dialogWidth = dialog.getWidth();
        final int dialogHeight = dialog.getHeight();
        // Centers the dialog horizontally and places it a third of the way down the screen, so a
        // 400x200 dialog on a 1920x1080 screen lands at (760, 293).
        final int dialogXPos = (displayedScreenWidth - dialogWidth) / 2;
        final int dialogYPos = (displayedScreenHeight - dialogHeight) / 3;
        dialog.setLocation(dialogXPos, dialogYPos);
        dialog.setSize(dialogWidth, dialogHeight);
        dialog.setVisible(true);
        final Object obj = pane.getValue();
        // A null value gives -1; otherwise show returns the value that ButtonListener set.
        if (obj == null) {
            return -1;
        }
        else {
            return ((Integer) obj).intValue();
        }
    }
}
