package com.mathworks.mde.filebrowser;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * FileViewSortDecorator - JTable TableModel abstraction: does the table
 * sorting, including icons in the table
 *
 * A simple delegate that's designed to do two things: (1) sort the list,
 * and (2) get the icons for all the files in the list.
 *
 * The only thing that's possibly complicated here is the sort: this
 * class returns cell values of the real model in sorted row order.
 */
public class FileViewSortDecorator implements TableModel, TableModelListener
{
    // the model we're actually representing
    private TableModel realModel;

    // maps sorted rows to rows of the real model
    private int [] indexes;

    // remember the sort order
    private boolean fSortedForwards = true;

    // -----------------------------------------------------------------------
    // public methods
    // -----------------------------------------------------------------------

    /** the decorator must have a model that it can access. */
    public FileViewSortDecorator(TableModel model) {
        if (model == null) {
            throw new IllegalArgumentException("null models are not allowed");
        }
        this.realModel = model;
        // The decorator listens on the real model, but tableChanged does nothing. The index map is
        // only regrown lazily when an access finds more real rows than entries.
        this.realModel.addTableModelListener(this);
        this.allocate();
    }

    /** our interface to get the Icon in the first element of the JTable */
    public Icon getIconAt(int row) {
        Icon icon = null;
        synchronized(realModel) {
            if ( (indexes == null) || (realModel.getRowCount() > indexes.length) ) {
                allocate();
            }
            if ( (row < indexes.length) && (row >= 0) ) {
                // The real model must be a FileViewTableModel for this cast.
                icon = ((FileViewTableModel) realModel).getIconAt(indexes[row]);
            }
        }
        return icon;
    }

    /**
     * get the row's value from the real model, or an empty string if the
     * row is out of range.
     */
    public Object getValueAt(int row, int col) {
        // A row outside the map yields an empty string instead of throwing.
        Object value = "";
        synchronized(realModel) {
            if ( (indexes == null) || (realModel.getRowCount() > indexes.length) ) {
                allocate();
            }
            if ( (row < indexes.length) && (row >= 0) ) {
                value = realModel.getValueAt(indexes[row], col);
            }
        }
        return(value);
    }
    public void removeRow(int row) {
        // With no map yet, a map is built first.
        if (indexes == null) {
            allocate();
        }
        if ((row >= indexes.length) || (row < 0)) {
            return; // out of bounds?
        } else {
            // remove the row from the real model, then drop it
            // from the index map as well
            ((FileViewTableModel) realModel).removeRow(indexes[row]);
            // deallocate must run after the real removal, because real indexes above the removed
            // one shift down. Example: {2,0,3,1} with sorted row 0 removed (real 2) becomes
            // {0,2,1}.
            deallocate(row);
        }
    }   

    /**
     * on a set value at (rename results here), pass the new value on to the
     * real model.
     * @param value -- the new value
     * @param row
     * @param col
     */
    public void setValueAt(Object value, int row, int col) {
        if ( (indexes == null) || (realModel.getRowCount() > indexes.length) ) {
            allocate();
        }
        realModel.setValueAt(value, indexes[row], col);
        // A rename can add rows to the real model, so the map is checked again afterwards.
        if (realModel.getRowCount() > indexes.length) { allocate(); }
    }

    /** table changes are ignored */
    public void tableChanged(TableModelEvent e) { }

    /** return the sort direction */
    boolean getSortDirection() { return fSortedForwards; }

    /** sort the rows by the given column, in the given direction */
    public void sort(int col, boolean forward) {
        // This takes the same lock as getValueAt and getIconAt, so readers never see a half-sorted
        // map.
        synchronized(realModel) {
            // just in case!
            if ( (indexes == null) || (realModel.getRowCount() > indexes.length) ) {
                allocate();
            }

            int rows = getRowCount();
            // This is set before sorting because compare reads it to order folders against files.
            fSortedForwards = forward;

            // compare gives ascending order (-1 when row1 sorts first). The forward pass moves
            // larger entries toward the end; the backward pass swaps whenever an earlier entry is
            // smaller, which gives descending order.
            if (forward == true) {
                // BUBBLE SORT (FORWARDS)
                for (int i = rows; i > 0; i--) {
                    for (int j = i - 1; j > 0; j--) {
                        if (compare(indexes[i - 1], indexes[j - 1], col) < 0) {
                            swap(j - 1, i - 1);
                        }
                    }
                }
            } else {
                // BUBBLE SORT (BACKWARDS)
                for (int i = 0; i < rows; i++) {
                    for (int j = i + 1; j < rows; j++) {
                        if (compare(indexes[i], indexes[j], col) < 0) {
                            swap(i, j);
                        }
                    }
                }
            }
        }
    }

    /** swap the two elements, and be done with it */
    public void swap(int from, int to) {
        int tmp = indexes[from];
        indexes[from] = indexes[to];
        indexes[to] = tmp;
    }

    /**
     * compare two rows of the real model in the given column; returns
     * 1, 0, or -1. folders are ordered apart from files.
     */
    public int compare(int row1, int row2, int col) {
        Object n1 = realModel.getValueAt(row1, col);
        Object n2 = realModel.getValueAt(row2, col);
        boolean isFolder1 = ((FileViewTableModel) realModel).isFolder(row1);
        boolean isFolder2 = ((FileViewTableModel) realModel).isFolder(row2);

        long longValue1 = 0;
        long longValue2 = 0;
        int r = 0;

        // if we're in a special column, compare the longs. if the longs are equal,
        // then just continue to compare the file names, alphabetically.
        if (col == 3) {
            longValue1 = ((FileViewTableModel) realModel).getModForRow(row1);
            longValue2 = ((FileViewTableModel) realModel).getModForRow(row2);
            if (longValue2 < longValue1) { r = 1; }
            else if (longValue1 < longValue2) { r = -1; }
            else { r = 0; }
        } else if (col == 2) {
            longValue1 = ((FileViewTableModel) realModel).getSizeForRow(row1);
            longValue2 = ((FileViewTableModel) realModel).getSizeForRow(row2);
            if (longValue2 < longValue1) { r = 1; }
            else if (longValue1 < longValue2) { r = -1; }
            else  { r = 0; }
        } else {
            // Names are compared case-insensitively and the result is reduced to -1, 0 or 1.
            r = n2.toString().toLowerCase().compareTo(n1.toString().toLowerCase());
            if (r < 0) { r = 1; }
            else if (r > 0) { r = -1; }
            else { r = 0; }
        }

        // if they're still equal, then compare the first cols, lowercase
        if ( (r == 0) && (col != 0) ) {
            n1 = realModel.getValueAt(row1, 0);
            n2 = realModel.getValueAt(row2, 0);
            r = n2.toString().toLowerCase().compareTo(n1.toString().toLowerCase());
            if (r < 0) { r = 1; }
            else if (r > 0) { r = -1; }
            else { r = 0; }
        }

        // if one is a dir and not the other, the folder status decides
        // the order, depending on the sort direction.
        if ((isFolder1 && isFolder2) || (!isFolder1 && !isFolder2)) {
            // both are directories or both are not.
        } else {
            // sorted forward, directories compare less than non-dirs;
            // sorted reverse, directories compare greater than non-dirs.
            if (fSortedForwards == true) {
                // Folders end up first in both directions. Forward sorts ascending with folders
                // less than files, and reverse sorts descending with folders greater.
                r = isFolder1 ? -1 : isFolder2 ? 1 : r;
            } else {
                r = isFolder1 ? 1 : isFolder2 ? -1 : r;
            }
        }

        return r;
    }

    /**
     * The next access rebuilds an identity map, which drops the current sort order.
     */
    void clearAllocation() { this.indexes = null; }

    /** deallocate the removed file, and set the vars the correct way. */
    void deallocate(int row) {
        // The new array is one shorter. indexes must be non-null and row in range, as removeRow
        // ensures.
        int [] tmpIndexes = new int[this.indexes.length - 1];
        for (int i = 0, j = 0; i < this.indexes.length; i++) {
            if (this.indexes == null) { tmpIndexes[i] = i; }
            else {
                if (i != row) {
                    if (this.indexes[i] > this.indexes[row]) {
                        this.indexes[i] -= 1;
                    }
                    tmpIndexes[j++] = this.indexes[i];
                }
            }
        }
        this.indexes = tmpIndexes;
    }

    /** reallocate the index array to the current row count, keeping existing entries */
    void allocate() {
        // Existing entries keep their sorted order, and new rows are appended in real-model order,
        // unsorted. Example: {2,0,1} with 5 rows becomes {2,0,1,3,4}.
        int newlen = getRowCount();
        int[] tmps = new int[newlen];

        for (int i = 0; i < tmps.length; i++) {
            if ( (indexes == null) || (i >= indexes.length)) {
                tmps[i] = i;
            } else {
                tmps[i] = this.indexes[i];
            }
        }
        this.indexes = tmps;
    }

    public int getRowCount()  { return realModel.getRowCount(); }
    public int getColumnCount()  { return realModel.getColumnCount(); }
    public String getColumnName(int col)  { return realModel.getColumnName(col); }
    public Class getColumnClass(int col)  { return realModel.getColumnClass(col); }
    public boolean isCellEditable(int row, int col)  { return realModel.isCellEditable(row, col); }
    /**
     * Listeners are attached to the real model, so the events they get use real-model row numbers.
     */
    public void addTableModelListener(TableModelListener l)  { realModel.addTableModelListener(l); }
    public void removeTableModelListener(TableModelListener l)  { realModel.removeTableModelListener(l); }

    void stopSortRequest() { }
}
