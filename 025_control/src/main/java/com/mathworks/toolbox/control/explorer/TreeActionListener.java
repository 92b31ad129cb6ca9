package com.mathworks.toolbox.control.explorer;

import java.util.EventListener;

/**
 * Told when the selection of an explorer tree changes, or a popup menu is asked for on it.
 */
public interface TreeActionListener extends EventListener {
    void selectionChanged(TreeActionEvent e);

    void popupTriggered(TreeActionEvent e);
}
