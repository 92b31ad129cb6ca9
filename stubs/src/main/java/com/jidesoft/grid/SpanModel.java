package com.jidesoft.grid;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.SpanModel, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a model that says which cells span others.
 */
public interface SpanModel {
    CellSpan getCellSpanAt(int row, int column);

    boolean isCellSpanOn();
}
