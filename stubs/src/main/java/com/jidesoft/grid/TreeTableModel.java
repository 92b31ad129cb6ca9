package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TreeTableModel, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a table of the rows of a tree, each root followed by the children of the expanded rows, depth first.
 */
public abstract class TreeTableModel<R extends Row> extends AbstractTableModel {
    private List<R> _originalRows = new ArrayList<R>();
    private final List<Row> _rows = new ArrayList<Row>();

    public TreeTableModel() {
    }

    /** A model of the given root rows. */
    public TreeTableModel(List<? extends R> rows) {
        setOriginalRows(new ArrayList<R>(rows));
    }

    public void setOriginalRows(List<R> rows) {
        _originalRows = rows == null ? new ArrayList<R>() : rows;
        for (R row : _originalRows) {
            row.setParent(null);
            if (row instanceof DefaultExpandableRow) {
                ((DefaultExpandableRow) row)._model = this;
            }
        }
        refresh();
    }

    public List<R> getOriginalRows() {
        return _originalRows;
    }

    /** Lists the visible rows again and tells the table. */
    public void refresh() {
        _rows.clear();
        for (R row : _originalRows) {
            if (row instanceof DefaultExpandableRow) {
                ((DefaultExpandableRow) row)._model = this; // also root rows added to the list later
            }
            add(row);
        }
        fireTableDataChanged();
    }

    private void add(Row row) {
        _rows.add(row);
        if (row instanceof Expandable && ((Expandable) row).isExpanded()) {
            for (Object child : new ArrayList<Object>(((Expandable) row).getChildren())) {
                if (child instanceof Row) {
                    add((Row) child);
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    /** @return the row at the index, or null outside the visible rows. */
    @SuppressWarnings("unchecked")
    public R getRowAt(int index) {
        return index >= 0 && index < _rows.size() ? (R) _rows.get(index) : null;
    }

    public int getRowIndex(Row row) {
        return _rows.indexOf(row);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    /** Collapses every row of the tree. */
    public void collapseAll() {
        for (R row : _originalRows) {
            collapse(row);
        }
        refresh();
    }

    private static void collapse(Row row) {
        if (row instanceof Expandable) {
            Expandable expandable = (Expandable) row;
            for (Object child : new ArrayList<Object>(expandable.getChildren())) {
                if (child instanceof Row) {
                    collapse((Row) child);
                }
            }
            if (expandable.isExpanded()) {
                boolean adjusting = row instanceof DefaultExpandableRow && ((DefaultExpandableRow) row).isAdjusting();
                if (row instanceof DefaultExpandableRow) {
                    ((DefaultExpandableRow) row).setAdjusting(true);
                }
                expandable.setExpanded(false);
                if (row instanceof DefaultExpandableRow) {
                    ((DefaultExpandableRow) row).setAdjusting(adjusting);
                }
            }
        }
    }

    /** Expands or collapses the row and lists the visible rows again. */
    public void expandRow(Row row, boolean expand) {
        if (row instanceof Expandable && ((Expandable) row).isExpanded() != expand) {
            ((Expandable) row).setExpanded(expand);
            refresh();
        }
    }

    /** Whether each expandable row of the tree is expanded, keyed by the path of the row alone. */
    public java.util.Map<javax.swing.tree.TreePath, Boolean> getExpansionState() {
        java.util.Map<javax.swing.tree.TreePath, Boolean> state = new java.util.HashMap<javax.swing.tree.TreePath, Boolean>();
        for (R row : _originalRows) {
            addExpansionState(row, state);
        }
        return state;
    }

    private static void addExpansionState(Row row, java.util.Map<javax.swing.tree.TreePath, Boolean> state) {
        if (row instanceof Expandable) {
            state.put(new javax.swing.tree.TreePath(row), ((Expandable) row).isExpanded());
            for (Object child : ((Expandable) row).getChildren()) {
                if (child instanceof Row) {
                    addExpansionState((Row) child, state);
                }
            }
        }
    }
}
