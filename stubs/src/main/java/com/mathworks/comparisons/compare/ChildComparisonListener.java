/*
 * Stand-in for the host comparison tool's listener told of the report of a child comparison
 * (com.mathworks.comparisons.compare.ChildComparisonListener).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.gui.report.ComparisonReport;

public interface ChildComparisonListener {
    void registerReport(ComparisonReport report);
}
