package com.jidesoft.grid;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.Row, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: one row of a tree table.
 */
public interface Row {
    Expandable getParent();

    void setParent(Expandable parent);

    /** The depth of the row: 0 for a root row. */
    int getLevel();

    Object getValueAt(int column);
}
