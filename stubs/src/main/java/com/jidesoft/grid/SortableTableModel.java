package com.jidesoft.grid;

import com.jidesoft.comparator.ComparatorContext;
import com.jidesoft.comparator.ObjectComparatorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.SortableTableModel, which no
 * registry serves (jide-oss lacks the grid package). Called members only: a view of another table
 * model whose rows can be sorted by one column (ascending, then descending on a second sort of the
 * same column), comparing the values with the comparators registered in ObjectComparatorManager
 * under the column's class and the context the provider gives.
 */
public class SortableTableModel extends AbstractTableModel implements TableModelListener, TableModelWrapper {

    public interface ColumnComparatorContextProvider {
        ComparatorContext getColumnComparatorContext(SortableTableModel model, int column);
    }

    private final TableModel fActualModel;
    private ColumnComparatorContextProvider fContextProvider;
    private List<Integer> fRows = new ArrayList<Integer>();
    private int fSortedColumn = -1;
    private boolean fAscending = true;

    public SortableTableModel(TableModel model) {
        fActualModel = model;
        model.addTableModelListener(this);
        resort();
    }

    public TableModel getActualModel() {
        return fActualModel;
    }

    public void setColumnComparatorContextProvider(ColumnComparatorContextProvider provider) {
        fContextProvider = provider;
    }

    public int getActualRowAt(int row) {
        return row < 0 || row >= fRows.size() ? row : fRows.get(row);
    }

    /** The view row that shows the given row of the actual model. */
    public int getSortedRowAt(int actualRow) {
        int row = fRows.indexOf(actualRow);
        return row < 0 ? actualRow : row;
    }

    public void sortColumn(int column) {
        fAscending = column != fSortedColumn || !fAscending;
        fSortedColumn = column;
        resort();
        fireTableDataChanged();
    }

    private void resort() {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < fActualModel.getRowCount(); i++) {
            rows.add(i);
        }
        if (fSortedColumn >= 0 && fSortedColumn < fActualModel.getColumnCount()) {
            final int column = fSortedColumn;
            final Class<?> type = fActualModel.getColumnClass(column);
            final ComparatorContext context = fContextProvider == null
                    ? ComparatorContext.DEFAULT_CONTEXT
                    : fContextProvider.getColumnComparatorContext(this, column);
            Comparator<Integer> byValue = new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    Object va = fActualModel.getValueAt(a, column);
                    Object vb = fActualModel.getValueAt(b, column);
                    if (va == null || vb == null) {
                        return va == vb ? 0 : (va == null ? -1 : 1);
                    }
                    return ObjectComparatorManager.compare(va, vb, type, context);
                }
            };
            Collections.sort(rows, fAscending ? byValue : Collections.reverseOrder(byValue));
        }
        fRows = rows;
    }

    public void tableChanged(TableModelEvent e) {
        resort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return fRows.size();
    }

    public int getColumnCount() {
        return fActualModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return fActualModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return fActualModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return fActualModel.getValueAt(getActualRowAt(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return fActualModel.isCellEditable(getActualRowAt(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        fActualModel.setValueAt(value, getActualRowAt(row), column);
    }
}
