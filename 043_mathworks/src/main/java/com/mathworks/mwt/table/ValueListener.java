package com.mathworks.mwt.table;

/** Told when the value of a table cell changes. */
public interface ValueListener extends java.util.EventListener {
    void valueChanged(ValueEvent e);
}
