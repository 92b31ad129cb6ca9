package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.SortableTable, which no registry
 * serves (jide-oss lacks the grid package). Called members only: a table whose model is wrapped in a
 * SortableTableModel; a click on a column header sorts by that column; the header can be a
 * NestedTableHeader that shows column groups.
 */
public class SortableTable extends JideTable {
    private boolean fMultiColumnSortable = true;
    private boolean fPreserveSelections;
    private boolean fClearSelectionOnChanges = true;

    public SortableTable() {
        this(new javax.swing.table.DefaultTableModel());
    }

    public SortableTable(TableModel model) {
        super(model instanceof SortableTableModel ? model : new SortableTableModel(model));
        listenToHeader(getTableHeader());
    }

    public SortableTable(TableModel model, javax.swing.table.TableColumnModel columns) {
        this(model, columns, null);
    }

    public SortableTable(TableModel model, javax.swing.table.TableColumnModel columns, javax.swing.ListSelectionModel selection) {
        super(model instanceof SortableTableModel ? model : new SortableTableModel(model), columns, selection);
        listenToHeader(getTableHeader());
    }

    public SortableTable(int rows, int columns) {
        this(new javax.swing.table.DefaultTableModel(rows, columns));
    }

    public SortableTable(java.util.Vector rows, java.util.Vector columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    public SortableTable(Object[][] rows, Object[] columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    @Override
    public void setModel(TableModel model) {
        super.setModel(model instanceof SortableTableModel ? model : new SortableTableModel(model));
    }

    public int getActualRowAt(int row) {
        return getModel() instanceof SortableTableModel ? ((SortableTableModel) getModel()).getActualRowAt(row) : row;
    }

    public int getSortedRowAt(int actualRow) {
        return getModel() instanceof SortableTableModel ? ((SortableTableModel) getModel()).getSortedRowAt(actualRow) : actualRow;
    }

    /** Whether the header shows the order of the sorted columns (it shows none here). */
    public void setShowSortOrderNumber(boolean show) {
    }

    /** Whether the selection is taken again after the table's data changed (it always keeps it here). */
    public void setLoadSelectionOnTableDataChanged(boolean load) {
    }

    /** Whether the table sorts again when its data changes (it sorts only when asked here). */
    public void setSortingEnabled(boolean enabled) {
    }

    public void sortColumn(int column) {
        if (getModel() instanceof SortableTableModel) {
            ((SortableTableModel) getModel()).sortColumn(column);
        }
    }

    public void setMultiColumnSortable(boolean sortable) {
        fMultiColumnSortable = sortable;
    }

    public void setPreserveSelectionsAfterSorting(boolean preserve) {
        fPreserveSelections = preserve;
    }

    public void setClearSelectionOnTableDataChanges(boolean clear) {
        fClearSelectionOnChanges = clear;
    }

    public void setNestedTableHeader(boolean nested) {
        JTableHeader header = nested ? new NestedTableHeader(getColumnModel()) : new JTableHeader(getColumnModel());
        listenToHeader(header);
        setTableHeader(header);
    }

    private void listenToHeader(final JTableHeader header) {
        if (header == null) {
            return;
        }
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = header.columnAtPoint(e.getPoint());
                if (column >= 0) {
                    sortColumn(convertColumnIndexToModel(column));
                }
            }
        });
    }
}
