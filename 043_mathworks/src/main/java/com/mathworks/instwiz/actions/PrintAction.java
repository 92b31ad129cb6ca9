package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.InstWizardIntf;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Prints a text through the platform's print dialog.
 */
public class PrintAction extends AbstractAction {

    private final InstWizardIntf fApp;
    private final JTextComponent fText;

    public PrintAction(InstWizardIntf app, JTextComponent text) {
        fApp = app;
        fText = text;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            fText.print();
        } catch (PrinterException ex) {
            fApp.exception(ex, false);
        }
    }
}
