package com.mathworks.widgets.spreadsheet;

/**
 * A table model that can delete and insert whole rows.
 */
public interface IRowController {
    boolean areRowsDeletable(int[] rows);

    void deleteRows(int[] rows);

    boolean areRowsInsertable(int[] rows);

    void insertRows(int[] rows);
}
