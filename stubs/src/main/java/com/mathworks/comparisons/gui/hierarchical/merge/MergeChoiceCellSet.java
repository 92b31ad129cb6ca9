/*
 * Stand-in for the host comparison tool's cells of a merge table's choice columns, one a source side
 * (com.mathworks.comparisons.gui.hierarchical.merge.MergeChoiceCellSet).
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface MergeChoiceCellSet {
    TableCellRenderer getRenderer(ComparisonSide side);

    TableCellEditor getEditor(ComparisonSide side);
}
