/*
 * Stand-in for the host comparison tool's table repaint requests
 * (com.mathworks.comparisons.gui.hierarchical.TableRepaintNotifier): asks the table of a side to repaint.
 */
package com.mathworks.comparisons.gui.hierarchical;

import com.mathworks.comparisons.difference.ComparisonSide;

public interface TableRepaintNotifier {
    void notify(ComparisonSide side);
}
