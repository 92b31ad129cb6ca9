package com.mathworks.widgets.spreadsheet;

/**
 * A table model whose data fills only part of its rows and columns: it tells where the data lies.
 */
public interface IDataBoundsSupplier {
    int getFirstDataRow();

    int getLastDataRow();

    int getFirstDataColumn();

    int getLastDataColumn();
}
