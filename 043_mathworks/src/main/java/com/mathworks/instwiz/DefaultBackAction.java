package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Back: shows again the page from which this page was reached.
 */
public class DefaultBackAction extends AbstractAction {

    private final WIPanel fPanel;

    public DefaultBackAction(WIPanel panel) {
        fPanel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        Flippable previous = fPanel.getPreviousPanel();
        if (previous != null) {
            previous.flipBackTo();
        }
    }
}
