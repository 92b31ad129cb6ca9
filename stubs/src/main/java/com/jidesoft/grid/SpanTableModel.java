package com.jidesoft.grid;

import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.SpanTableModel, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a table model with cell spans.
 */
public interface SpanTableModel extends SpanModel, TableModel {
}
