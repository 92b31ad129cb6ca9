package com.mathworks.toolbox.control.tableclasses;

import java.awt.Font;

/**
 * Fonts given to single cells of a table.
 */
public interface CellFont {
    Font getFont(int row, int column);

    void setFont(Font font, int[] rows, int[] columns);
}
