/*
 * Stand-in for the host comparison tool's choice cells that show the table busy while a choice merges
 * (com.mathworks.comparisons.gui.hierarchical.merge.BusyAffordanceMergeChoiceCellSet). The choice cells
 * here merge at once on the event thread, so there is no busy time to show: the cells are handed on.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;

import java.util.Collection;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BusyAffordanceMergeChoiceCellSet implements MergeChoiceCellSet {
    private final MergeChoiceCellSet fCells;

    public BusyAffordanceMergeChoiceCellSet(MergeChoiceCellSet cells, Collection<ComparisonSide> sides) {
        fCells = cells;
    }

    @Override
    public TableCellRenderer getRenderer(ComparisonSide side) {
        return fCells.getRenderer(side);
    }

    @Override
    public TableCellEditor getEditor(ComparisonSide side) {
        return fCells.getEditor(side);
    }
}
