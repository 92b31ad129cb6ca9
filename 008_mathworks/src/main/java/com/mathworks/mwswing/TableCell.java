package com.mathworks.mwswing;

/**
 * Immutable object that represents a <code>JTable</code> cell
 * with a value for a specific column in a row.
 */
public final class TableCell
{
    /**
     * Both fields are final, so a cell's hash never changes while it sits in a hash set or map.
     */
    private final int fRow;
    private final int fColumn;

    public TableCell (int row, int column)
    {
        fRow = row;
        fColumn = column;
    }

    /** @return The row index of the table cell */
    public int getRow()
    {
        return fRow;
    }

    /** @return The column index of the table cell */
    public int getColumn ()
    {
        return fColumn;
    }

    public int hashCode()
    {
        // Row in the high bits, column in the low 16. Row 1, column 2 gives 65538. Columns of
        // 65536 or more overlap row bits, but equals still tells cells apart.
        return (fRow << 16) | fColumn;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof TableCell) &&
                ((TableCell) obj).getRow() == this.getRow() &&
                ((TableCell) obj).getColumn() == this.getColumn();
    }
}
