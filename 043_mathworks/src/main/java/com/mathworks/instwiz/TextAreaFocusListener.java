package com.mathworks.instwiz;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * Shows the caret of a read-only text pane while it has the focus, so that a keyboard user can
 * move through and select its text; hides it again when the focus leaves.
 */
public class TextAreaFocusListener implements FocusListener {

    private final JTextComponent component;

    public TextAreaFocusListener(JTextComponent component) {
        this.component = component;
    }

    public void focusGained(FocusEvent e) {
        component.getCaret().setVisible(true);
    }

    public void focusLost(FocusEvent e) {
        component.getCaret().setVisible(false);
    }
}
