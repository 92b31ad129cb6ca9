package com.mathworks.instwiz.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Takes a key stroke so that no other binding gets it.
 */
public class DoNothingAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
    }
}
