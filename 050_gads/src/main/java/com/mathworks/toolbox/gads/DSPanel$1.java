/*
 * Runs the wrapped problem text field's action handler with a null event when the field loses
 * focus, so leaving the field acts like an action on it.
 */
package com.mathworks.toolbox.gads;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ProblemTextFieldFocusAdapter extends FocusAdapter
{
    private final DSPanel.ProblemTextField textField;

    ProblemTextFieldFocusAdapter(DSPanel.ProblemTextField textField)
    {
        this.textField = textField;
    }

    public void focusLost(FocusEvent e)
    {
        textField.actionPerformed(null);
    }
}
