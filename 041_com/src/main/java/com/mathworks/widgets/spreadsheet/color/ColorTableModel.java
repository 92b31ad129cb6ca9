package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;

import javax.swing.event.ChangeListener;

/**
 * Provides a color for a given cell (row/column).
 */
public interface ColorTableModel {
    /**
     * Gets the <code>Color</code> associated with this cell.  May return Color.WHITE, or null if
     * the table model should have no effect on the cell.
     *
     * @param row The row of the cell being rendered.
     * @param col The column of the cell being rendered.
     * @return A <code>Color</code>, or <code>null</code>.
     */
    Color getColorAt(int row, int col);

    /**
     * Adds a <code>ChangeListener</code> to this model.
     *
     * @param listener The listener to add.
     */
    void addColorTableModelListener(ChangeListener listener);

    /**
     * Removes a <code>ChangeListener</code> from this model.
     *
     * @param listener The listener to remove.
     */
    void removeColorTableModelListener(ChangeListener listener);
}
