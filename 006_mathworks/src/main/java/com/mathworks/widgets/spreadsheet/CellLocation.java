/*
 * Holds a spreadsheet cell's row and column, fixed at construction; the factory reuses one shared
 * object for (0, 0), and equality compares both coordinates.
 */
package com.mathworks.widgets.spreadsheet;

/**
 * Class to represent the location of a cell in a spreadsheet.
 */

public final class CellLocation {
    private int fRow;
    private int fColumn;

    private static final CellLocation ZERO_ZERO = new CellLocation(0, 0);

    private CellLocation(int row, int column){
        fRow = row;
        fColumn = column;
    }

    /**
     * Only (0, 0) yields a shared object, so compare locations with equals, not ==.
     */
    public static CellLocation getInstance(int row, int column){        
        if (row == 0 && column == 0) {
            return ZERO_ZERO;
        } else {
            return new CellLocation(row, column);
        }
    }

    public int getRow(){
        return fRow;
    }

    public int getColumn(){
        return fColumn;
    }

    public boolean equals(Object obj){
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CellLocation)){
            return false;
        } else {
            final CellLocation that = (CellLocation) obj;
            return this.getRow() == that.getRow() && this.getColumn() == that.getColumn();
        }
    }

    public int hashCode(){
        // Bitwise AND of the coordinates, e.g. row 5, column 3 gives 5 & 3 = 1; equal locations
        // get equal hashes.
        return getRow() & getColumn();
    }


    public String toString(){
        return this.getClass().getName() + "[" +
               "row=" + this.getRow() + "," +
               "column=" + this.getColumn() + "]";
    }
}
