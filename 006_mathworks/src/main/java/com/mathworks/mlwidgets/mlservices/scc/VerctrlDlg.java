/*
 * A non-modal dialog with no owner that puts OK and Cancel buttons in a row along its bottom edge
 * and sends each press to the subclass's doOk or doCancel. Subclasses supply the body and decide
 * what each action does, including closing the dialog.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public abstract class VerctrlDlg extends MJDialog {
    public VerctrlDlg(String title) {
        // Casting null to JFrame picks the Frame-owner constructor, since a bare null would match
        // more than one.
        super((JFrame) null, title, false /* non-modal */);

        // Assemble components
        setLayout(new BorderLayout());

        MJPanel btnPanel = new MJPanel(new FlowLayout());
        MJButton okBtn = new MJButton("   OK   ");
        MJButton cancelBtn = new MJButton(" Cancel ");

        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);

        // Only SOUTH is used here, so subclasses can fill the other regions.
        this.add(btnPanel, BorderLayout.SOUTH);

        // Add listeners
        okBtn.addActionListener(new OkBtnListener());
        cancelBtn.addActionListener(new CancelBtnListener());
    }

    /**
     * Handles a window-closing event the same way as Cancel.
     */
    public void windowClosing(WindowEvent e) {
        doCancel();
    }

    public abstract void doOk();
    public abstract void doCancel();

    class OkBtnListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doOk();
        }
    }

    class CancelBtnListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doCancel();
        }
    }
}
