/*
 * Wraps a text field and passes its text to the subclass's update(String). By default only
 * pressing Enter triggers it; a subclass that calls addDocumentListener also gets a call on every
 * insertion, removal or attribute change, so the value follows each edit.
 */
package com.mathworks.toolbox.cmlinkutils.widgets;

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
        // Starts with empty text.
        this("", name);
    }

    public SyncingTextField(final String value, final String name) {
        fTextField = new MJTextField(value);
        fTextField.setName(name);
        fTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                update();
            }
        });
    }

    /**
     * Each call adds another listener, so calling it twice runs update twice per edit; with it
     * added, Enter still triggers an extra update.
     */
    protected void addDocumentListener() {
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent event) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent event) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent event) {
                update();
            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void update() {
        // Reads the text at event time, so update always receives the field's full current
        // content.
        update(fTextField.getText());
    }

    protected abstract void update(String value);

    @Override
    public JComponent getComponent() {
        return fTextField;
    }
}
