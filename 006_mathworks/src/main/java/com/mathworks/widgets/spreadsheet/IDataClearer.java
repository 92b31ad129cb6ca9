package com.mathworks.widgets.spreadsheet;

/**
 * A table model that clears a block of cells at once.
 */
public interface IDataClearer {
    void clearRegion(int[] rows, int[] columns);
}
