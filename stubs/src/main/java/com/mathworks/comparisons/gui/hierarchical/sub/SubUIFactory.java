/*
 * Stand-in for the host comparison tool's maker of the views of one kind of sub-comparison
 * (com.mathworks.comparisons.gui.hierarchical.sub.SubUIFactory).
 */
package com.mathworks.comparisons.gui.hierarchical.sub;

public interface SubUIFactory<C> {
    SubComparisonUI createUI(C comparison);
}
