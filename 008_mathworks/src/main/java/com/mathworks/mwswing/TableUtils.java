package com.mathworks.mwswing;

import javax.swing.JTable;

/**
 * This class provides utility methods non-obvious methods for doing things with
 * <CODE>JTable<CODE> objects.  This exists to avoid catering to the idea that
 * everybody needs to sub-class <CODE>JTable</CODE>.
 *
 */
public final class TableUtils
{
    private TableUtils()
    {
    }

    /**
     * Adjust the height of the rows in the specified table to use the font
     * of the table.  The row height is set to slightly larger than the height
     * of the font.
     */
    public static void adjustRowHeight(JTable table)
    {
        if (table == null) {
            throw new IllegalArgumentException("'table' cannot be null");
        }
        if (table.getFont() != null) {
            // Two pixels of padding over the font height: a 16-pixel font gives 18-pixel rows.
            // Without a font, the row height is left unchanged.
            int rowHeight = table.getFontMetrics(table.getFont()).getHeight() + 2;
            table.setRowHeight(rowHeight);
        }
    }

    /**
     * Calculate the X location for a particular column in a table.
     * This assumed the default column margins of 1.  If the column
     * was not dragged in the Table, the table x location is the
     * same as the location in the view.
     */
    public static int getXForColumn(JTable table, int col)
    {
        int xPosition = 0;
        // Sums the widths of columns 0 to col-1 in column-model order. Column 0 is at 0, and
        // widths 50 and 75 put column 2 at 125.
        for (int c = 0; c < col; c++) {
            xPosition += table.getColumnModel().getColumn(c).getWidth();
        }
        return xPosition;
    }
}
