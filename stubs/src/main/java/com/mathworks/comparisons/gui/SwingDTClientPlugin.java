/*
 * Stand-in for the host comparison tool's swing d t client plugin (com.mathworks.comparisons.gui.SwingDTClientPlugin).
 */
package com.mathworks.comparisons.gui;

public interface SwingDTClientPlugin {
}
