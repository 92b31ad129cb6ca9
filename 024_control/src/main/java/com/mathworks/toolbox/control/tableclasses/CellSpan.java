package com.mathworks.toolbox.control.tableclasses;

/**
 * Cells merged into one: the cell at the top left of a merged block spans its rows and columns, the
 * others are covered by it.
 */
public interface CellSpan {
    /** Rows and columns covered from (row, column); 1 by 1 for a plain cell, 0 by 0 for a covered one. */
    int[] getSpan(int row, int column);

    /** The top left cell of the block that holds (row, column). */
    int[] getAnchor(int row, int column);

    boolean isVisible(int row, int column);

    /** Merges the block from the first to the last of the given rows and columns. */
    void combine(int[] rows, int[] columns);

    void split(int row, int column);
}
