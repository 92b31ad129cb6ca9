/*
 * Describes a span of one row that starts at a given column and covers columnSpan columns, and
 * checks membership of cells against that range.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;

/**
 * A cell span covering several columns of a single row.
 */
public class GroupingTableCellSpan extends CellSpan {
    private final int iRow;
    private final int iColumn;
    private final int iColumnSpan;

    public GroupingTableCellSpan(int row, int column, int columnSpan) {
        super(row, column, 1, columnSpan);
        iRow = row;
        iColumn = column;
        iColumnSpan = columnSpan;
    }

    /**
     * The range is inclusive: row 2, column 1 and span 3 contain columns 1 to 3 of row 2 only.
     */
    public boolean contains(int rowIndex, int columnIndex) {
        return rowIndex == iRow
               && columnIndex >= iColumn
               && columnIndex <= iColumn + iColumnSpan - 1;
    }
}
