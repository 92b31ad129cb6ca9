/*
 * Stand-in for the host comparison tool's data that a sub-view of a report shows
 * (com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData): the comparison that the view shows now.
 */
package com.mathworks.comparisons.gui.hierarchical.sub;

public interface SubUIInstanceData<C> {
    C getComparison();
}
