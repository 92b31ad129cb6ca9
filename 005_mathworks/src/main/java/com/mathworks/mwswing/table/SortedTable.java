package com.mathworks.mwswing.table;

/**
 * A table that is sorted by one column; its header renderer shows which one and in which
 * direction.
 */
public interface SortedTable {
    /** @return the model index of the sorted column, or -1 when none is */
    int getSortColumn();

    /** @return 0 for ascending, 1 for descending */
    int getSortDirection();
}
