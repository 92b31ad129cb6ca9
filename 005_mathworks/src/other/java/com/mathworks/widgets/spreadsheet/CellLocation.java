/*
 * Holds a spreadsheet row and column pair, created only through getInstance, which hands back one
 * shared object for (0,0) and a new object for any other pair, so callers should compare locations
 * with equals rather than ==.
 */
package com.mathworks.widgets.spreadsheet;

/**
 * Represents a row and column index of a location in a spreadsheet.
 */
public final class CellLocation {
    
    private int fRow;
    private int fColumn;

    private static final CellLocation ZERO_ZERO = new CellLocation(0, 0);
    
    /**
     * Private so that getInstance is the only way to create a location, letting it share one
     * object for the origin.
     */
    private CellLocation(int row, int column) {
        fRow = row;
        fColumn = column;
    }

    public static CellLocation getInstance(int row, int column) {
        if (row == 0 && column == 0) {
            return ZERO_ZERO;
        } else {
            return new CellLocation(row, column);
        }
    }
    
    public int getRow() {
        return fRow;
    }
    
    public int getColumn() {
        return fColumn;
    }
    
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CellLocation)) {
            return false;
        } else {
            final CellLocation that = (CellLocation) obj;
            return this.getRow() == that.getRow() && this.getColumn() == that.getColumn();
        }
    }
    
    public int hashCode() {
        // Bitwise AND of the two indices; for example, row 5 and column 3 hash to 1. Equal
        // locations always get equal hashes.
        return getRow() & getColumn();
    }
    
    public String toString() {
        return new StringBuffer(getClass().getName())
            .append("[")
            .append("row=").append(getRow())
            .append(",")
            .append("column=").append(getColumn())
            .append("]")
            .toString();
    }
}
