/*
 * A modal "go to line" dialog that builds, positions and shows itself inside the constructor.
 * Because the dialog is modal, the constructor returns only once OK, Cancel or Enter in the field
 * hides it, or the window is closed. Callers then read getLineNumber(). The field accepts only
 * digits, and Cancel turns the result into NO_LINE.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * MJGotoDialog is a modal dialog with a label
 * and an edit field for the
 * number of the line that the user wants to go to displayed.
 * The dialog has an "OK" button and a "Cancel" button.
 * The initial value of the edit field is the
 * line number passed to the constructor.
 */
public class MJGotoDialog extends MJDialog implements ActionListener {
    /**
     * Returned by getLineNumber() after Cancel.
     */
    public static final int NO_LINE = -1;

    /**
     * Only actionPerformed changes this after construction, so closing the window by other means
     * leaves the constructor's line number.
     */
    private int fLineNumber = 1;
    private JTextField fText;
    private Frame fFrame;
    private int fWidth;

    public MJGotoDialog(Frame owner) {
        this(owner, 1, null);
    }

    public MJGotoDialog(Frame owner, int currentLineNumber) {
        this(owner, currentLineNumber, null);
    }


    public MJGotoDialog(Frame owner, int currentLineNumber, java.awt.Component premature) {
        super(owner, MJUtilities.intlString("labelGoto"), true);
        fFrame = owner;
        fLineNumber = currentLineNumber;

        JPanel contents = new MJPanel();
        contents.setOpaque(false);
        contents.setBorder(BorderFactory.createEmptyBorder(7, 3, 3, 3));
        contents.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.fill = 2;  // horizontal
        c.insets = new Insets(2, 5, 3, 5);  // top, left, bottom, right

        MJLabel label = new MJLabel(MJUtilities.intlString("labelLineNumber"));
        c.gridx = 0;
        c.gridy = 0;
        contents.add(label, c);

        fText = new MJTextField(new PositiveNumberDocument(),
                String.valueOf(fLineNumber), 10);
        // Selecting the initial number lets the first keystroke replace it.
        fText.selectAll();
        fText.addActionListener(this);
        fText.getAccessibleContext().setAccessibleName(MJUtilities.intlString("goto.text.acc"));

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = 17;
        contents.add(fText, c);

        JButton btn = new MJButton(MJUtilities.intlString("labelOK"));
        btn.addActionListener(this);
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.0;
        contents.add(btn, c);

        JButton cancel = new MJButton(MJUtilities.intlString("labelCancel"));
        cancel.addActionListener(this);
        // Cancel sits under OK in the same column and reuses the weightx of 0 set for OK.
        c.gridx = 2;
        c.gridy = 1;
        contents.add(cancel, c);

        setFocusTarget(fText);
        catchPrematureKeyEvents(premature);
        // The text field has its own action listener, so Enter typed there arrives through the
        // JTextField branch of actionPerformed.
        getRootPane().setDefaultButton(btn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contents, "Center");
        pack();

        // Centres the dialog horizontally and puts its middle a third of the way down the frame.
        // For a frame at x 500 with width 500 and a 200-wide dialog, x = 500 + 250 - 100 = 650.
        Rectangle bounds = fFrame.getBounds();
        bounds.x += bounds.width/2 - getSize().width/2;
        bounds.y += bounds.height/3 - getSize().height/2;
        setLocation(bounds.x, bounds.y);

        setResizable(false);
        // This blocks until the dialog is hidden, so all user input is handled before the
        // constructor returns.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

        String texttemp = null;

        // Enter in the field and the two buttons share this listener, and the event source tells
        // them apart.
        if (e.getSource() instanceof JTextField) {

            texttemp = fText.getText();
            try {
                // The document filters out only non-digits, so parsing still fails on empty text
                // or on a value beyond the int range such as "99999999999". The warning is then
                // shown and the dialog stays open.
                fLineNumber = Integer.parseInt(texttemp);
            } catch (NumberFormatException nfe) {
                MJOptionPane.showMessageDialog(fFrame,
                        MJUtilities.intlString("labelError1"), MJUtilities.intlString("labelEditor"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            setVisible(false);


        } else {

            String cmd = e.getActionCommand();
            // Each button's action command defaults to its text, so the buttons are matched
            // against the same localized labels they were created with.
            if (cmd.equals(MJUtilities.intlString("labelOK"))) {
                String str = fText.getText();
                try {
                    fLineNumber = Integer.parseInt(str);
                } catch (NumberFormatException nfe) {
                    MJOptionPane.showMessageDialog(fFrame,
                            MJUtilities.intlString("labelError1"), MJUtilities.intlString("labelEditor"),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                setVisible(false);

            } else if (cmd.equals(MJUtilities.intlString("labelCancel"))) {
                fLineNumber = NO_LINE;
                setVisible(false);
            }
        }
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    class PositiveNumberDocument extends PlainDocument {


        public PositiveNumberDocument() {
            super();
        }

        /**
         * One non-digit anywhere rejects the whole insertion, so pasting "12a" inserts nothing. An
         * empty string passes, and "0" is accepted.
         */
        public void insertString(int offs,
                                 String str,
                                 AttributeSet a)
                throws BadLocationException {

            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return;
                }
            }
            super.insertString(offs, str, a);
        }
    }

    public static void main(String[] args) {
        Frame f = null;
        f = new Frame("MATLAB Editor");
        f.setVisible(true);
        f.setBounds(500, 500, 500, 500);

        new MJGotoDialog(f);
    }
}
