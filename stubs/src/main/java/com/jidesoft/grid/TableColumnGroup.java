package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TableColumnGroup (not served):
 * a named group of columns, with the renderer of its header cell, that a NestedTableHeader shows.
 */
public class TableColumnGroup {
    private final String fText;
    private final List<TableColumn> fColumns = new ArrayList<TableColumn>();
    private TableCellRenderer fHeaderRenderer;

    public TableColumnGroup(String text) {
        fText = text;
    }

    public String getText() {
        return fText;
    }

    public void add(TableColumn column) {
        fColumns.add(column);
    }

    public List<TableColumn> getColumns() {
        return fColumns;
    }

    public void setHeaderRenderer(TableCellRenderer renderer) {
        fHeaderRenderer = renderer;
    }

    public TableCellRenderer getHeaderRenderer() {
        return fHeaderRenderer;
    }
}
