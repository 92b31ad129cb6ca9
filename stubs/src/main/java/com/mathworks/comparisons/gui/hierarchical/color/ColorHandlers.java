/*
 * Stand-in for the host comparison tool's colouring of one side of a report table
 * (com.mathworks.comparisons.gui.hierarchical.color.ColorHandlers): a difference's row background, and
 * the colours of the bar beside it.
 */
package com.mathworks.comparisons.gui.hierarchical.color;

import java.awt.Color;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

public interface ColorHandlers<S, T> {
    Transformer<T, Color> getColorHandler();

    Transformer<T, Set<Color>> getColorBarHandler();
}
