package com.mathworks.instwiz.actions;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the focus to the next component, as Tab does.
 */
public class FocusNextComponentAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof Component) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent((Component) source);
        }
    }
}
