package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;

import java.awt.DefaultFocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that make it reasonable to enter IP numbers (they have
 * to be 0 - 255, but we don't need to check that, a three digit long
 * is enough to keep any mistakes to a minimum.
 */
@SuppressWarnings("serial")
public class IPByteField extends MJTextField {

    //==============================================================================================
    public static final int MAX_LENGTH = 3;

    //==============================================================================================
    public IPByteField() {
        // Initialise the text field so that it is sized for three digits.
        super("000");

        // The sizes are pinned to the width of "000" so layouts neither stretch nor shrink the
        // field.
        setPreferredSize(getPreferredSize());
        setMinimumSize(getPreferredSize());
        setMaximumSize(getPreferredSize());

        // Put a restriction on the field, so we restrict input to numbers and
        // maximum three digit long.  The user won't be able to enter anything
        // else than 0-9.
        Document doc = new PlainDocument() {
                @Override
                public void insertString(int offs,
                                         String str,
                                         AttributeSet a) throws BadLocationException {
                    // When the field is already full, the whole insertion is dropped with a beep.
                    // Typing over selected text still works because the selection is removed
                    // before insertString runs.
                    if (getLength() >= MAX_LENGTH) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    // For example, pasting "1a2" leaves "12".
                    String digits = str.replaceAll("[^\\d]", ""); // remove non-digits

                    // Overflow keeps the trailing digits. With one digit present, pasting "4567"
                    // gives length 5, so substring(2) inserts "67".
                    int length = getLength() + digits.length();
                    if (length > MAX_LENGTH) {
                        digits = digits.substring(length - MAX_LENGTH);
                    }
                    super.insertString(offs, digits, a);
                    // Beeps whenever any input was discarded.
                    if (digits.length() < str.length()) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            };

        // Set some policies on the text field so we can type numbers faster
        // (we automatically jump from digit to digit).  We also set up the
        // focus traversal policy.  Both these policies work best in conjunction.
        doc.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // Moves focus to the next field once the third digit is in, so an address can
                    // be typed without tabbing.
                    if (getText().length() >= MAX_LENGTH) {
                        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                        focus.focusNextComponent();
                    }
                }
                public void removeUpdate(DocumentEvent e) {}
                public void changedUpdate(DocumentEvent e) {}
            });
        setDocument(doc);

        // Set the focus policies
        setSelectAllOnFocus(true);
        setFocusTraversalPolicyProvider(true);
        // The field supplies its own traversal policy, which the automatic jump relies on.
        setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
    }

    //==============================================================================================
    public JComponent createLiveLabel() {
        // Put together a label that just represents the textfield.  By
        // using this label instead of this textfield we can make the entire
        // portion of an IP address consistent even though we for the rest of
        // it contain non-editable labels (just a text and a delimiter character).
        final MJLabel label = new MJLabel("000");

        // Sized like the field, so swapping the label in keeps the layout steady.
        label.setPreferredSize(label.getPreferredSize());
        label.setMaximumSize(label.getPreferredSize());
        label.setMinimumSize(label.getPreferredSize());

        // Copies the current text once; the listener below keeps the label in step afterwards.
        label.setText(getText());

        getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    reset();
                }
                public void removeUpdate(DocumentEvent e) {
                    reset();
                }
                public void insertUpdate(DocumentEvent e) {
                    reset();
                }
                private void reset(){
                    label.setText(getText());
                }
            });

        return label;
    }

    //==============================================================================================
    public Long getNumber() {
        // Empty means no value. Otherwise only digits are ever present, so the result is 0 to 999;
        // values above 255 are not rejected.
        if (getText().length() == 0) {
            return null;
        }

        // No need to validate ensure that we have a valid number - it
        // can only be less than 4 digits long anyway.
        return new Long(getText());
    }

    //==============================================================================================
    public static JComponent createDot() {
        final MJLabel label = new MJLabel(".");
        label.setMaximumSize(label.getPreferredSize());
        label.setMinimumSize(label.getPreferredSize());

        return label;
    }
}
