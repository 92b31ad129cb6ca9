package com.mathworks.instwiz.actions;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the focus to the previous component, as Shift+Tab does.
 */
public class FocusPreviousComponentAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof Component) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent((Component) source);
        }
    }
}
