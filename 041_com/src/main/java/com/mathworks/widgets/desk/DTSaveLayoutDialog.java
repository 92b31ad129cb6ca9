/*
 * Prompts for a layout name with an editable combo box of existing user layout names, then asks
 * the desktop to save its layout under the name in the editor. The option pane's setValue is
 * overridden to confirm before an existing name is overwritten; declining leaves the pane's value
 * unchanged. The editor's key listener feeds Enter and Escape into that same setValue. Once the
 * dialog's show returns, the pane's value decides whether saving happens.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Dialog that asks for a layout name and saves the current desktop layout
 * under that name.
 */

class DTSaveLayoutDialog {

    private final DTLayoutLibrary fLibrary;
    private final Desktop fDesktop;
    private final Frame fFrame;

    DTSaveLayoutDialog(DTLayoutLibrary library, Desktop desktop, Frame frame)
    {
        fLibrary = library;
        fDesktop = desktop;
        fFrame = frame;
    }

    void show()
    {
        // Accessed from the inner classes below
        final MJComboBox comboBox = new MJComboBox();

        // The user types a new name or picks an existing one
        comboBox.setEditable(true);
        // Allow certain keys such as ESC and ENTER to bubble out of the popup
        comboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Because && binds tighter than ||, Enter always acts here, while Escape acts only
                // when the popup is hidden.
                if (event.getKeyCode() == KeyEvent.VK_ENTER ||
                    event.getKeyCode() == KeyEvent.VK_ESCAPE &&
                    !comboBox.isPopupVisible())
                {
                    // Walks up the parents from the editor to the enclosing JOptionPane. Its
                    // setValue is the override below, so Enter on an existing name still asks for
                    // confirmation.
                    Component c = (Component)event.getSource();
                    while (!(c instanceof JOptionPane) && c != null)
                        c = c.getParent();
                    if (c != null) {
                        // OK_OPTION is 0, which is the value the setValue override and the final
                        // check treat as OK.
                        int value = event.getKeyCode() == KeyEvent.VK_ENTER ?
                            JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
                        ((JOptionPane)c).setValue(new Integer(value));
                    }
                    // Consumed so the combo box does not also act on the same key.
                    event.consume();
                }
                else if (event.getKeyCode() == KeyEvent.VK_UP &&
                    comboBox.isPopupVisible())
                {
                    // Up at the first item (index 0) or with nothing selected (-1) hides the popup
                    // and clears the selection. This is deferred with invokeLater so it runs after
                    // the combo box finishes handling the key.
                    if (comboBox.getSelectedIndex() < 1)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                comboBox.hidePopup();
                                comboBox.setSelectedIndex(-1);
                            }
                        });
                }
            }
        });
        // Populate combo with existing user layout names
        for (int i = 0, n = fLibrary.userLayoutCount(); i < n; ++i)
            comboBox.addItem(fLibrary.getUserLayoutName(i));

        // Starts with no existing name selected.
        comboBox.setSelectedIndex(-1);

        // Only accept valid characters in layout name field
        Component ed = comboBox.getEditor().getEditorComponent();
        if (ed instanceof JTextComponent)
            ((JTextComponent)ed).setDocument(new LayoutNameDocument());

        Object[] components = {
            fDesktop.getString("message.EnterLayoutName"),
            comboBox
        };

        final JOptionPane jop = new MJOptionPane(components,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.OK_CANCEL_OPTION)
        {
            public void setValue(Object value) {
                // Only OK (0) checks for an existing name. Any answer but Yes returns without
                // setting a value, so the dialog stays open for another name.
                if (value instanceof Integer && ((Integer)value).intValue() == 0) {
                    // Reads the editor's current text rather than the selected item, so a newly
                    // typed name is checked as well.
                    String item = (String)comboBox.getEditor().getItem();
                    if (item != null && fLibrary.hasUserLayoutName(item)) {
                        Object[] objs = { item };
                        if (MJOptionPane.showConfirmDialog(this,
                            java.text.MessageFormat.format(
                                fDesktop.getString("message.OverwriteLayout"), objs),
                            fDesktop.getString("title.LayoutExists"),
                                JOptionPane.YES_NO_OPTION)
                                    != JOptionPane.YES_OPTION)
                                        return;
                    }
                }
                super.setValue(value);
            }
        };

        MJDialog mjd = (MJDialog)jop.createDialog(
            fFrame, fDesktop.getString("title.SaveLayout"));
        // The focus target is the combo box's editor component.
        mjd.setFocusTarget(comboBox.getEditor().getEditorComponent());

        mjd.show();

        Object value = jop.getValue();
        // Any outcome other than Integer 0 (OK) skips saving.
        if (value instanceof Integer && ((Integer)value).intValue() == 0) {
            String item = (String)comboBox.getEditor().getItem();
            // A null or empty name is skipped without a message.
            if (item != null && item.length() > 0) {
                // saveLayout reports failure by returning false, which shows an error dialog.
                if (!fDesktop.saveLayout(item))
                    MJOptionPane.showMessageDialog(fFrame,
                        fDesktop.getString("error.FailureDuringSave"),
                        fDesktop.getString("title.LayoutSaveError"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Allows only certain characters as part of the name input
    private static class LayoutNameDocument extends PlainDocument {
        /**
         * Rejects the whole insertion if any character is disallowed. For example, pasting "a/b"
         * inserts nothing and beeps. Allowed characters are Java identifier parts, space, '.',
         * '+', '-' and '&'.
         */
        public void insertString(int offset, String string, AttributeSet set)
        throws BadLocationException
        {
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (!Character.isJavaIdentifierPart(c) && c != ' ' && c != '.' &&
                    c != '+' && c != '-' && c != '&')
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }

            super.insertString(offset, string, set);
        }
    }
    // ----------------------------------------------------------------------

}
