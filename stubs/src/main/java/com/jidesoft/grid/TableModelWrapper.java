package com.jidesoft.grid;

import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids interface com.jidesoft.grid.TableModelWrapper, which no
 * registry serves (jide-oss lacks the grid package). Called members only: a table model that shows
 * another one, which it hands out.
 */
public interface TableModelWrapper extends TableModel {

    TableModel getActualModel();
}
