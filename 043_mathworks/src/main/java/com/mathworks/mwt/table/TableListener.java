package com.mathworks.mwt.table;

/** Told when the edit of a table cell is committed or cancelled. */
public interface TableListener extends java.util.EventListener {
    void editCommitted(TableEvent e);

    void editCancelled(TableEvent e);
}
