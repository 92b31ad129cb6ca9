package com.mathworks.hg.peer.event;

import java.util.EventObject;

import javax.swing.AbstractButton;

/**
 * A tool of a figure's tool bar was clicked: the button.
 */
public class ToolbuttonEvent extends EventObject {
    public ToolbuttonEvent(AbstractButton button) {
        super(button);
    }

    public AbstractButton getButton() {
        return (AbstractButton) getSource();
    }
}
