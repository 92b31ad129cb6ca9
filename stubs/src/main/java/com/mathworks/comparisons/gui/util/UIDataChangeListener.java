/*
 * Stand-in for the host comparison tool's report data listener
 * (com.mathworks.comparisons.gui.util.UIDataChangeListener): told when the data a report shows changes.
 */
package com.mathworks.comparisons.gui.util;

public interface UIDataChangeListener {
    void dataChanged();

    /** Runs the change for the given data on the Swing event thread, as a change of the data would. */
    default void updateOnEDT(Object data) {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            dataChanged();
        } else {
            javax.swing.SwingUtilities.invokeLater(this::dataChanged);
        }
    }
}
