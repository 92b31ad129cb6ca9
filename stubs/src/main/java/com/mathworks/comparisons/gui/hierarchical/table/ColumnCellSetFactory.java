/*
 * Stand-in for the host comparison tool's maker of the cells of a side's table columns
 * (com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSetFactory).
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.difference.ComparisonSide;

public interface ColumnCellSetFactory {
    ColumnCellSet create(ComparisonSide side);
}
