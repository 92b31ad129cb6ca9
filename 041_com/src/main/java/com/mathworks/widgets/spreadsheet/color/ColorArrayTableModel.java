package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;

import javax.swing.event.ChangeListener;

/**
 * Table model that provides a set of "overlapping" colors for each cell.
 */
public interface ColorArrayTableModel {
    /**
     * Gets the set of colors assigned to a cell.
     *
     * @param row The row at which the colors will be applied.
     * @param col The column at which the colors will be applied.
     * @return An array of <code>Color</code> objects.
     */
    Color[] getColorsAt(int row, int col);

    /**
     * Adds a <code>ChangeListener</code> to this model.
     *
     * @param listener The listener to add.
     */
    void addColorArrayTableModelListener(ChangeListener listener);

    /**
     * Removes a <code>ChangeListener</code> from this model.
     *
     * @param listener The listener to remove.
     */
    void removeColorArrayTableModelListener(ChangeListener listener);
}
