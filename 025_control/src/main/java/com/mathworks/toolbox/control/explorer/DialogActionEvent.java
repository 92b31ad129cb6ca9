package com.mathworks.toolbox.control.explorer;

import java.util.EventObject;

import com.mathworks.mwswing.MJPanel;

/**
 * A selection change in the dialog panel that is its source.
 */
public class DialogActionEvent extends EventObject {
    public DialogActionEvent(MJPanel panel) {
        super(panel);
    }
}
