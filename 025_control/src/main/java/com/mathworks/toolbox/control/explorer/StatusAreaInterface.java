package com.mathworks.toolbox.control.explorer;

/**
 * Marks the status area of an explorer window.
 */
public interface StatusAreaInterface {
}
