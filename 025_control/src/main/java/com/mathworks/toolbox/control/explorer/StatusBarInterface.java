package com.mathworks.toolbox.control.explorer;

/**
 * Marks the status bar of an explorer window.
 */
public interface StatusBarInterface {
}
