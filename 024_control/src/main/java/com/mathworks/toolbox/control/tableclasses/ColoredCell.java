package com.mathworks.toolbox.control.tableclasses;

import java.awt.Color;

/**
 * Colours given to single cells of a table.
 */
public interface ColoredCell {
    Color getForeground(int row, int column);

    void setForeground(Color color, int[] rows, int[] columns);

    Color getBackground(int row, int column);

    void setBackground(Color color, int[] rows, int[] columns);
}
