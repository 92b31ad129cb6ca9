package com.mathworks.widgets.spreadsheet;

/**
 * A table model that can delete and insert a block of cells, shifting the others along the
 * direction given (the table's ROWS or COLUMNS).
 */
public interface IRegionController {
    boolean isRegionInsertable(int[] rows, int[] columns, int direction);

    void insertRegion(int[] rows, int[] columns, int direction);

    boolean isRegionDeletable(int[] rows, int[] columns, int direction);

    void deleteRegion(int[] rows, int[] columns, int direction);
}
