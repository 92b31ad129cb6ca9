package com.mathworks.toolbox.timeseries;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * ui table model for time series and tscollection objects.
 * */
public class tsuitableModel implements TableModel {

    /**
     * Row indexes that refuse edits; null means every row is editable. Each call scans the array
     * linearly, and duplicate entries do no harm.
     */
    public int[] fnoneditrows;
    public DefaultTableModel fmodel;

    // set to false to allow edits of the non-editable rows
    public boolean lockeventrows = true;

    /**
     * Wraps a table model, marking the given rows as non-editable.
     * @param model
     * @param noneditrows
     */
    public tsuitableModel(DefaultTableModel model, int[] noneditrows) {
        fnoneditrows = noneditrows;
        fmodel = model;
    }

    /**
     * Set to false to allow setValueAt on the non-editable rows.
     */
    public void seteventrowlock(boolean state) {
        lockeventrows = state;
    }

    /**
     * @param l listener callback
     */
    public void addTableModelListener(TableModelListener l) {
        // Listeners go on the wrapped model, so the events they get carry that model as their
        // source, not this wrapper.
        fmodel.addTableModelListener(l);
    }
    /**
     * Returns the column class of the wrapped model.
     * @param  columnIndex
     * @return class
     */
    public Class getColumnClass(int columnIndex) {
        return fmodel.getColumnClass(columnIndex);
    }

    public int getColumnCount() {
        return fmodel.getColumnCount();
    }

    /**
     * Returns column name.
     * @param  columnIndex
     * @return string
     */
    public String getColumnName(int columnIndex) {
        return fmodel.getColumnName(columnIndex);
    }

    /**
     * Returns the row count of the wrapped model.
     * @return int
     */
    public int getRowCount() {
        return fmodel.getRowCount();
    }

    /**
     * Returns contents of cell.
     * @param  rowIndex
     * @param  columnIndex
     * @return object
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return fmodel.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Indicates whether a cell is editable.
     * @param  rowIndex
     * @param  columnIndex
     * @return boolean
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Ignores the column and also ignores lockeventrows. Unlocking therefore lets setValueAt
        // reach listed rows, but the table editor still treats them as read-only.
        if (fnoneditrows != null) {
            for (int i = 0; i < fnoneditrows.length; i++) {
                if (fnoneditrows[i] == rowIndex) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *
     * @param l listener callback
     */
    public void removeTableModelListener(TableModelListener l) {
        fmodel.removeTableModelListener(l);
    }

    /**
     * Processes in place edits in data or time cells.
     * @param aValue,
     * @param rowIndex,
     * @param columnIndex
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // dont do a thing if not supposed to
        if (lockeventrows) {
            // While locked, writes to listed rows are dropped silently and no change event is
            // fired.
            if (fnoneditrows != null) {
                for (int i = 0; i < fnoneditrows.length; i++) {
                    if (fnoneditrows[i] == rowIndex) {
                        return;
                    }
                }
            }
        }
        // All other writes pass to the wrapped model, which fires the change event.
        fmodel.setValueAt(aValue, rowIndex, columnIndex);
    }


    /**
     *
     * @return array of listeners
     */
    public TableModelListener[] getTableModelListeners() {
        return fmodel.getTableModelListeners();
    }


}
