package com.mathworks.toolbox.control.explorer;

/**
 * Marks the tree pane of an explorer window.
 */
public interface TreePanelInterface {
}
