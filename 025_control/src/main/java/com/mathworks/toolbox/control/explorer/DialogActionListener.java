package com.mathworks.toolbox.control.explorer;

import java.util.EventListener;

/**
 * Told when the selection in an explorer's dialog pane changes.
 */
public interface DialogActionListener extends EventListener {
    void selectionChanged(DialogActionEvent e);
}
