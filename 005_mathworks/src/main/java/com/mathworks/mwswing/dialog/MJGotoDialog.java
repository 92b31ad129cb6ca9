/*
 * Modal dialog that asks for a line number and keeps the answer for the caller to read once the
 * dialog is hidden. The constructor builds the form and centers it horizontally over the parent
 * frame, a third of the way down. It then calls setVisible(true), which for a modal dialog blocks
 * until actionPerformed hides it, so getLineNumber holds the answer once the constructor returns.
 * actionPerformed parses the field on Enter or OK. If parsing fails it shows a warning and keeps
 * the dialog open; Cancel stores NO_LINE. The field's document rejects any insertion that contains
 * a non-digit.
 */
package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class provides the Goto dialog .
 *
 */
public class MJGotoDialog extends MJDialog implements ActionListener {
    /**
     * This is the value getLineNumber gives after Cancel; a digit-only field can never parse to a
     * negative number, so it cannot clash with a typed line.
     */
    public static final int NO_LINE = -1;

    /**
     * Starts as the lineNumber argument and is overwritten only by a successful parse or by
     * Cancel.
     */
    private int fLineNumber = 1;
    private JTextField fText;
    private Frame fFrame;
    private int fWidth;

    public MJGotoDialog(Frame frame) {
        this(frame, 1, null);
    }

    public MJGotoDialog(Frame frame, int lineNumber) {
        this(frame, lineNumber, null);
    }

    public MJGotoDialog(Frame frame, int lineNumber, 
                        Component c) { 
        // The true flag makes the dialog modal, which is what lets the final setVisible(true)
        // block until the user answers.
        super(frame, MJUtilities.intlString("labelGoto"), true);  //$NON-NLS-1$

        fFrame = frame;
        fLineNumber = lineNumber;

        JPanel panel = new MJPanel();
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(7, 3, 3, 3));

        MJLabel label;
        // Set layout
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is shared by all four cells, so fill and insets stay the same
        // throughout and any field changed for one cell carries over to the next.
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 5, 3, 5);

        // Add label
        label = new MJLabel(MJUtilities.intlString("labelLineNumber")); //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(label, gbc);

        // Add TextField
        fText = (JTextField) new MJTextField(new PositiveNumberDocument(),
                                             String.valueOf(fLineNumber), 10);
        // The initial number is selected so that typing replaces it instead of appending to it.
        fText.selectAll();
        fText.addActionListener(this);
        fText.getAccessibleContext().setAccessibleName(MJUtilities
            .intlString("goto.text.acc")); //$NON-NLS-1$
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;

        panel.add(fText, gbc);

        // Add OK button
        JButton okBtn = (JButton) new MJButton(MJUtilities.intlString("labelOK")); //$NON-NLS-1$
        okBtn.addActionListener(this);
        gbc.gridx = 2;
        gbc.gridy = 0;
        // Reset because gbc is shared; otherwise the buttons would also claim extra width that
        // should go only to the text field.
        gbc.weightx = 0.0;

        panel.add(okBtn, gbc);

        // Add Cancel button
        JButton cancelBtn = (JButton) new MJButton(MJUtilities.intlString("labelCancel")); //$NON-NLS-1$
        cancelBtn.addActionListener(this);
        // Cancel sits in column 2 of the second row, directly under OK.
        gbc.gridx = 2;
        gbc.gridy = 1;
        panel.add(cancelBtn, gbc);
        setFocusTarget(fText);
        catchPrematureKeyEvents(c);
        // Enter in the text field is handled by the field's own listener, which is the JTextField
        // branch of actionPerformed.
        this.getRootPane().setDefaultButton(okBtn);

        // set content to panel
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panel, BorderLayout.CENTER);

        pack();
        
        // Center dialog on a point above center of parent frame.
        Rectangle r = fFrame.getBounds();
        // Example: a frame at x 500 with width 500 and a dialog 300 wide gives 500 + 250 - 150 =
        // 600, so the two centers line up horizontally.
        r.x += (r.width/2) - (getSize().width/2);
        // The dialog's center goes a third of the way down the frame; with y 500, height 500 and a
        // dialog 80 high this gives 500 + 166 - 40 = 626.
        r.y += (r.height/3) - (getSize().height/2);
        
        setLocation(r.x, r.y);

        setResizable(false);
        // Must stay the last step, because the call blocks and anything placed after it would run
        // only after the dialog is hidden.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent ae) {
        String value;

        // Enter in the field arrives with the field as its source; the buttons are told apart
        // below by their action command.
        if (ae.getSource() instanceof JTextField) {
            value = fText.getText();

            try {
                // Parsing can fail even though only digits are accepted: an empty field, or a
                // number above Integer.MAX_VALUE such as 99999999999, throws
                // NumberFormatException.
                fLineNumber = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                MJOptionPane.showMessageDialog(fFrame,
                                              MJUtilities.intlString("labelError1"), //$NON-NLS-1$
                                              MJUtilities.intlString("labelEditor"), //$NON-NLS-1$
                                              MJOptionPane.WARNING_MESSAGE);

                // Returning here leaves the dialog open and fLineNumber unchanged, so the user can
                // correct the entry.
                return;
            }

            setVisible(false);
        } else {
            String cmd = ae.getActionCommand();

            // The button is identified by matching its action command against the same localized
            // label it was created with.
            if (cmd.equals(MJUtilities.intlString("labelOK"))) { //$NON-NLS-1$
                value = fText.getText();

                try {
                    fLineNumber = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    MJOptionPane.showMessageDialog(fFrame,
                                                  MJUtilities.intlString("labelError1"), //$NON-NLS-1$
                                                  MJUtilities.intlString("labelEditor"), //$NON-NLS-1$
                                                  MJOptionPane.WARNING_MESSAGE);

                    return;
                }

                setVisible(false);
            } else if (cmd.equals(MJUtilities.intlString("labelCancel"))) { //$NON-NLS-1$
                // Cancel replaces any earlier value with NO_LINE, so callers can tell it apart
                // from a chosen line.
                fLineNumber = NO_LINE;
                setVisible(false);
            }
        }
    }

    /**
     * Returns the parsed line, NO_LINE after Cancel, or the constructor's lineNumber if neither
     * has replaced it.
     */
    public int getLineNumber() {
        return fLineNumber;
    }
    
    // Accepts only inserted text made up entirely of digits
    class PositiveNumberDocument extends PlainDocument {
       
        /**
         * Rejects the whole insertion if any character is not a digit, so pasting "12a" inserts
         * nothing rather than "12"; removals are not filtered, which is how the field can become
         * empty.
         */
        public void insertString(int offset, String what, AttributeSet attribs)
                          throws BadLocationException {
            for (int i = 0; i < what.length(); ++i) {
                // Character.isDigit also accepts non-ASCII digits, and Integer.parseInt accepts
                // those too, so such input still parses.
                char c = what.charAt(i);
                if(!Character.isDigit(c))
                   return;
            }
            super.insertString(offset, what, attribs);
        }
    }
   

    /**
     * Shows the dialog over a blank 500 by 500 frame; the returned dialog is not used.
     */
    public static void main(String[] args) {
        Frame f = new Frame("MATLAB Editor"); 
        f.setVisible(true);
        f.setBounds(500, 500, 500, 500);
        MJGotoDialog dd = new MJGotoDialog(f);

    }
}
