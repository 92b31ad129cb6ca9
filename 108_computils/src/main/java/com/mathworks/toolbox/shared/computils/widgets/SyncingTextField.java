/*
 * Wraps a text field and passes its current text to the subclass's update(String) whenever the
 * user presses Enter. After a subclass calls addDocumentListener, every insert, removal or
 * attribute change of the document is passed on as well. The field is created in the constructor
 * and exposed through getComponent.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SyncingTextField implements ComponentBuilder {

    protected final JTextField fTextField;

    public SyncingTextField(final String name) {
        this("", name);
    }

    public SyncingTextField(final String initialText, final String name) {
        fTextField = new MJTextField(initialText);
        fTextField.setName(name);
        // Enter fires the action listener, so without the document listener the model sees only
        // committed text.
        fTextField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                update();
            }
        });
    }

    /**
     * Update the view model with each character press
     */
    protected void addDocumentListener() {
        // Each call adds another listener, so calling it twice would report every edit twice.
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            public void changedUpdate(final DocumentEvent e) {
                update();
            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void update() {
        update(fTextField.getText());
    }

    /**
     * Update the view model based on the user's change in an UI thread.
     *
     * @param newValue The string value which the user has typed.
     */
    protected abstract void update(String newValue);

    public JComponent getComponent() {
        return fTextField;
    }
}
