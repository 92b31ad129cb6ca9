package com.mathworks.matlab.api.explorer;

import javax.swing.JComponent;

/** Gives the menu component of an action for the current input. */
public interface ActionComponentProvider {

    JComponent getComponent(ActionInput input);
}
