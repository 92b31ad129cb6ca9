package com.mathworks.mwt.table;

/** Told of changes to table data (see TableDataEvent for the types). */
public interface TableDataListener extends java.util.EventListener {
    void dataChanged(TableDataEvent e);

    void dataBoundsChanged(TableDataEvent e);

    void dataBoundsChanging(TableDataEvent e);

    void rowsAdded(TableDataEvent e);

    void rowsRemoved(TableDataEvent e);
}
