/*
 * Stand-in for the host comparison tool's report data listener
 * (com.mathworks.comparisons.gui.util.UIDataChangeListener): told when the data a report shows changes.
 */
package com.mathworks.comparisons.gui.util;

public interface UIDataChangeListener {
    void dataChanged();
}
