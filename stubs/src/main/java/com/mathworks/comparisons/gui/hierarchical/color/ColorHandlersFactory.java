/*
 * Stand-in for the host comparison tool's maker of the colouring of a side of a report table
 * (com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersFactory).
 */
package com.mathworks.comparisons.gui.hierarchical.color;

import com.mathworks.comparisons.difference.ComparisonSide;

public interface ColorHandlersFactory<S, T> {
    ColorHandlers<S, T> create(ComparisonSide side);
}
