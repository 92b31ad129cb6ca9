package com.jidesoft.grid;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.PropertyTable, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * swing kit's MWPropertyTable: a tree table of the model it is given (an empty one by default).
 */
public class PropertyTable extends TreeTable {
    public PropertyTable() {
        this(new DefaultTableModel());
    }

    public PropertyTable(TableModel model) {
        super(model);
    }
}
