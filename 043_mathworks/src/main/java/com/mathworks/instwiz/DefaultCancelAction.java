package com.mathworks.instwiz;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Cancel, or closing the window: asks whether to quit, and quits the wizard on Yes.
 */
public class DefaultCancelAction extends AbstractAction implements WindowListener {

    private final InstWizardIntf fApp;
    private final String fTitle;
    private final String fText;

    public DefaultCancelAction(InstWizardIntf app) {
        this(app, app.getResources().getString("cancel.title"), app.getResources().getString("cancel.text"));
    }

    public DefaultCancelAction(InstWizardIntf app, String title, String text) {
        fApp = app;
        fTitle = title;
        fText = text;
    }

    public void actionPerformed(ActionEvent e) {
        int answer = fApp.showPanel(fText, fTitle, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            fApp.cancel();
        }
    }

    public void windowClosing(WindowEvent e) {
        actionPerformed(null);
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
