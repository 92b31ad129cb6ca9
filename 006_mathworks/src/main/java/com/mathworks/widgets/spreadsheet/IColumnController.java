package com.mathworks.widgets.spreadsheet;

/**
 * A table model that can delete and insert whole columns.
 */
public interface IColumnController {
    boolean areColumnsDeletable(int[] columns);

    void deleteColumns(int[] columns);

    boolean areColumnsInsertable(int[] columns);

    void insertColumns(int[] columns);
}
