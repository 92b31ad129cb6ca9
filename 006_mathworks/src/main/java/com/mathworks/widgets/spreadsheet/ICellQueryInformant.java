package com.mathworks.widgets.spreadsheet;

import java.awt.Rectangle;

/**
 * Tells a lazily filled model which block of cells the view is about to ask for, starting at a cell.
 */
public interface ICellQueryInformant {
    Rectangle getForthcomingRequestRegion(int row, int column);
}
