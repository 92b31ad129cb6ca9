package com.mathworks.mwt.table;

/** Told when a table's selection changes. */
public interface SelectionListener extends java.util.EventListener {
    void selectionChanged(SelectionEvent e);
}
