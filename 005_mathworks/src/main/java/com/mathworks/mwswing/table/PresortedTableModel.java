package com.mathworks.mwswing.table;

/**
 * A table model whose rows already come sorted by one column.
 */
public interface PresortedTableModel {
    /** @return the model index of the column the rows are sorted by */
    int getPresortedColumn();

    /** @return 0 for ascending, 1 for descending */
    int getPresortedDirection();
}
