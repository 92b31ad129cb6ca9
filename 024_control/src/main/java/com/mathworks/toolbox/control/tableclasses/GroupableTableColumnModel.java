package com.mathworks.toolbox.control.tableclasses;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model that also holds the groups drawn over its columns.
 */
public class GroupableTableColumnModel extends DefaultTableColumnModel {
    private final List<ColumnGroup> groups = new ArrayList<>();

    public void addColumnGroup(ColumnGroup group) {
        groups.add(group);
    }

    /** The top-level group that holds the column, or null. */
    public ColumnGroup getColumnGroup(TableColumn column) {
        for (ColumnGroup g : groups)
            if (g.contains(column))
                return g;
        return null;
    }

    public boolean hasGroups() {
        return !groups.isEmpty();
    }
}
