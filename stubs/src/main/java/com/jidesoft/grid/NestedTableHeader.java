package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.NestedTableHeader (not served):
 * a table header that keeps column groups. Here a grouped column's header reads "group: column",
 * rather than a second header row over the group.
 */
public class NestedTableHeader extends javax.swing.table.JTableHeader {
    private final List<TableColumnGroup> fGroups = new ArrayList<TableColumnGroup>();

    public NestedTableHeader(TableColumnModel model) {
        super(model);
    }

    public void addColumnGroup(TableColumnGroup group) {
        fGroups.add(group);
        for (TableColumn column : group.getColumns()) {
            column.setHeaderValue(group.getText() + ": " + column.getHeaderValue());
        }
        repaint();
    }
}
