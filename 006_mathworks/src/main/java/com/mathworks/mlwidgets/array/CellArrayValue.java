/*
 * Holds a two-dimensional grid of ValueDataSection objects, stored as passed rather than copied,
 * and returns the section at a given row and column.
 */
package com.mathworks.mlwidgets.array;

class CellArrayValue {

    // Member variables
    private ValueDataSection[][] fValueDataSections;

    // Construction
    private CellArrayValue(final ValueDataSection[][] dataSections) {
        fValueDataSections = dataSections;
    }

    public static CellArrayValue valueOf(ValueDataSection[][] dataSections) {
        return new CellArrayValue(dataSections);
    }

    public Object getValueAt(final int row, final int col) {
        // Indexes outside the grid throw ArrayIndexOutOfBoundsException.
        return fValueDataSections[row][col];
    }

}
