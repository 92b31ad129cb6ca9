/*
 * Treats losing focus as an action on the problem text field, calling its actionPerformed with a
 * null event.
 */
package com.mathworks.toolbox.gads;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ProblemTextFieldFocusListener extends FocusAdapter {

    private final GAPanel.ProblemTextField textField;

    ProblemTextFieldFocusListener(final GAPanel.ProblemTextField textField) {
        this.textField = textField;
    }

    public void focusLost(final FocusEvent e) {
        textField.actionPerformed(null);
    }
}
