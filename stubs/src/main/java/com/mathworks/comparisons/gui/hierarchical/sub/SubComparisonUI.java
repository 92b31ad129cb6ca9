/*
 * Stand-in for the host comparison tool's view of a sub-comparison inside a report's row
 * (com.mathworks.comparisons.gui.hierarchical.sub.SubComparisonUI).
 */
package com.mathworks.comparisons.gui.hierarchical.sub;

import com.mathworks.comparisons.difference.ComparisonSide;

import javax.swing.JComponent;

public interface SubComparisonUI {
    /** What the view shows in the side's cell. */
    JComponent getComponentForSide(ComparisonSide side);
}
