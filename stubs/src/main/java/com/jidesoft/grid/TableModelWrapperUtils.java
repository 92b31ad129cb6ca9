package com.jidesoft.grid;

import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TableModelWrapperUtils, which no
 * registry serves (jide-oss lacks the grid package). Called members only.
 */
public final class TableModelWrapperUtils {
    private TableModelWrapperUtils() {
    }

    /** The model that the wrappers around it show, unwrapped to the innermost. */
    public static TableModel getActualTableModel(TableModel model) {
        while (model instanceof TableModelWrapper) {
            model = ((TableModelWrapper) model).getActualModel();
        }
        return model;
    }
}
