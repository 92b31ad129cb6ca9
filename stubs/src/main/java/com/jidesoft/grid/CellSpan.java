package com.jidesoft.grid;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.CellSpan, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: the block of cells that one cell covers.
 */
public class CellSpan {
    private final int _row;
    private final int _column;
    private final int _rowSpan;
    private final int _columnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        _row = row;
        _column = column;
        _rowSpan = rowSpan;
        _columnSpan = columnSpan;
    }

    public int getRow() {
        return _row;
    }

    public int getColumn() {
        return _column;
    }

    public int getRowSpan() {
        return _rowSpan;
    }

    public int getColumnSpan() {
        return _columnSpan;
    }
}
