package com.mathworks.mwswing.table;

/**
 * A table model with columns that may not be sorted by.
 */
public interface RestrictedSortTableModel {
    /** @return the model indexes of the columns that are not sortable, or null for none */
    int[] getUnsortableColumns();
}
