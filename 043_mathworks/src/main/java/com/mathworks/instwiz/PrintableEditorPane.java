package com.mathworks.instwiz;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * A wizard text that Ctrl+P prints.
 */
public class PrintableEditorPane extends WIEditorPane {

    public PrintableEditorPane(final InstWizardIntf app, String text) {
        super(app, text);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "print");
        getActionMap().put("print", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    print();
                } catch (PrinterException ex) {
                    app.exception(ex, false);
                }
            }
        });
    }
}
