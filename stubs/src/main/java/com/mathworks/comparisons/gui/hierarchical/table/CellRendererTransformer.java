/*
 * Stand-in for the host comparison tool's layer of a report table's cell renderer
 * (com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer): wraps the renderer of a
 * column for one side of the comparison, or hands it back as it is.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.difference.ComparisonSide;

import javax.swing.table.TableCellRenderer;

public interface CellRendererTransformer<S, P, D> {
    TableCellRenderer transform(TableCellRenderer renderer, ComparisonSide side);
}
