package com.jidesoft.grid;

import javax.swing.table.AbstractTableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.AbstractSpanTableModel, which no
 * registry serves (jide-oss on Maven Central lacks the grid package). Called members only, written
 * from the time-series table model's calls: a table model whose subclass says which cells
 * span their neighbours.
 */
public abstract class AbstractSpanTableModel extends AbstractTableModel implements SpanTableModel {

    /** The spans changed: every row is repainted, the selection stays. */
    public void fireTableSpanChanged() {
        fireTableRowsUpdated(0, Math.max(0, getRowCount() - 1));
    }
}
