package com.mathworks.toolbox.control.explorer;

/**
 * Marks the dialog pane of an explorer window, showing the selected node's dialog.
 */
public interface DialogPanelInterface {
}
