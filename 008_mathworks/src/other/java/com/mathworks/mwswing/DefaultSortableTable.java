package com.mathworks.mwswing;

import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.util.ArrayUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * DefaultSortableTable is an implementation of AbstractSortableTable that uses TableSorter to
 * implement a sortable JTable.  Any model set on the table is wrapped in a TableSorter.
 *
 * @see TableSorter
 */
public class DefaultSortableTable extends AbstractSortableTable {
    /**
     * The last column passed to sortByColumn. It is recorded even when the model could not be
     * sorted.
     */
    private int fSortColumn = 0;
    /**
     * 0 means ascending and any other value means descending, matching the boolean passed to
     * TableSorter.
     */
    private int fSortDirection = 0;

    /**
     * Constructs a default JTable that is initialized with a default data model, a default
     * column model, and a default selection model.
     */
    public DefaultSortableTable() {
        setModel(new TableSorter(new DefaultTableModel()));
    }

    /**
     * Constructs a JTable with <code>numRows</code> and <code>numColumns</code> of empty
     * cells using <code>DefaultTableModel</code>.  The columns will have
     * names of the form "A", "B", "C", etc.
     *
     * @param numRows    the number of rows the table holds
     * @param numColumns the number of columns the table holds
     */
    public DefaultSortableTable(int numRows, int numColumns) {
        // The JTable constructor already calls the overridden setModel, which installs one sorter.
        // This line replaces it with a fresh one.
        super(numRows, numColumns);
        setModel(new TableSorter(new DefaultTableModel(numRows, numColumns)));
    }

    /**
     * Constructs a JTable to display the values in the two dimensional array, <code>rowData</code>,
     * with column names, <code>columnNames</code>.  <code>rowData</code> is an array of rows, i.e.
     * the first index in <code>rowData</code> is the row and the second is the column.
     *
     * @param rowData     the data for the new table
     * @param columnNames names of each column
     */
    public DefaultSortableTable(final Object[][] rowData, final Object[] columnNames) {
        super(rowData, columnNames);
        setModel(new TableSorter(new DefaultTableModel(rowData, columnNames)));
    }

    /**
     * Constructs a JTable with <code>dm</code> for the model, a default
     * column model, and a default selection model.
     *
     * @param dm the data model for the table
     */
    public DefaultSortableTable(final TableModel dm) {
        super(dm);
        setModel(new TableSorter(dm));
    }

    /**
     * Constructs a JTable with <code>dm</code> for the model,
     * <code>cm</code> for the column model, and a default selection model.
     *
     * @param dm the data model for the table
     * @param cm the column model for the table
     */
    public DefaultSortableTable(final TableModel dm, final TableColumnModel cm) {
        super(dm, cm);
        setModel(new TableSorter(dm));
    }

    /**
     * Constructs a JTable with <code>dm</code> for the model,
     * <code>cm</code> for the column model, and <code>sm</code> for the selection model
     *
     * @param dm the data model for the table
     * @param cm the column model for the table
     * @param sm the selection model for the table
     */
    public DefaultSortableTable(final TableModel dm, final TableColumnModel cm,
                                final ListSelectionModel sm) {
        super(dm, cm, sm);
        setModel(new TableSorter(dm));
    }

    /**
     * Constructs a JTable to display the values of the data vector with the column names defined
     * in the newly defined column model.
     *
     * @param data        the data for the new table
     * @param columnNames names of each column
     */
    public DefaultSortableTable(final Vector data, final Vector columnNames) {
        super(data, columnNames);
        setModel(new TableSorter(new DefaultTableModel(data, columnNames)));
    }

    /**
     * Gets the last specified sort column.
     *
     * @return the last specified sort column.
     * @see #sortByColumn(int, int)
     */
    public int getSortColumn() {
        return fSortColumn;
    }

    /**
     * Gets the last specified sort direction.
     *
     * @return the last specified sort direction.
     * @see #sortByColumn(int, int)
     */
    public int getSortDirection() {
        return fSortDirection;
    }

    /**
     * Sets the model this table should use.
     *
     * @param dataModel the table model to use.
     */
    public void setModel(final TableModel dataModel) {
        // Every model is wrapped, so getModel() always returns a TableSorter. The unchecked casts
        // in the comparator accessors rely on this.
        if (dataModel instanceof TableSorter) {
            super.setModel(dataModel);
        } else {
            super.setModel(new TableSorter(dataModel));
        }
    }

    /**
     * Specifies that the columns of the table should be sorted based on values in a given column.
     *
     * @param column    the column number to use for sorting.
     * @param direction the direction to sort by; 0 sorts ascending, any other value descending.
     */
    public void sortByColumn(final int column, final int direction) {
        final TableModel dataModel = getModel();
        // Records the requested sort and fires the event even if the model is not a TableSorter.
        if (dataModel instanceof TableSorter) {
            ((TableSorter) dataModel).sortByColumn(column,
                                                   direction == 0);
        }
        fSortColumn = column;
        fSortDirection = direction;
        fireSortingChangeEvent();
    }

    /**
     * Supplies a sorting comparator for a column.
     *
     * @param column     column to register comparator for.
     * @param comparator comparator to use, or null to clear.
     */
    public void setColumnComparator(final int column, final Comparator<?> comparator) {
        // The cast holds because setModel always wraps. A column at or past the model's column
        // count throws ArrayIndexOutOfBoundsException.
        final TableSorter sorter = (TableSorter) getModel();
        sorter.setColumnComparator(column, comparator);
    }

    /**
     * Gets the sorting comparator for a column.
     *
     * @param column column to get comparator for.
     * @return comparator, or null.
     */
    public Comparator<?> getColumnComparator(final int column) {
        final TableSorter sorter = (TableSorter) getModel();
        return sorter.getColumnComparator(column);
    }

    /**
     * Provides the access to the model's row number corresponding to a row number of this
     * component.
     *
     * @param row the row number of this component.
     * @return the corresponding model's row number.
     */
    protected int convertRowIndexToUnderlyingModel(final int row) {
        // Maps a view row to a model row. For example, with iIndexes {2, 0, 1}, row 0 maps to 2.
        // Rows past the index array are returned unchanged.
        int retval = row;
        final TableModel model = getModel();
        if (model instanceof TableSorter) {
            final int[] rows = ((TableSorter) model).iIndexes;
            if (rows.length > row) {
                retval = rows[row];
            }
        }

        return retval;
    }

    /**
     * Sorts by holding a permutation, not by moving data. View row i shows model row iIndexes[i].
     * Only one sorting column is active at a time.
     */
    private static class TableSorter extends TableMap implements RestrictedSortTableModel {
        private int[] iIndexes;
        private Vector<Integer> iSortingColumns = new Vector<Integer>();
        private boolean iIsAscending = true;
        private int fPresortColumn = -1;
        private int fPresortDirection = 0;
        private int[] fUnsortableColumns = ArrayUtils.EmptyPrimitives.INT;
        private Comparator[] fComparators;

        TableSorter() {
            super();
            // No model is wrapped yet. Both arrays stay empty until setModel supplies a row and
            // column count.
            this.iIndexes = ArrayUtils.EmptyPrimitives.INT;
            this.fComparators = new Comparator[0];
        }

        TableSorter(final TableModel model) {
            super();
            setModel(model);
        }

        /**
         * super.setModel must run first, because reallocateIndexes reads the row count from
         * iModel. Presort and unsortable settings are only overwritten when the new model provides
         * them, so earlier values otherwise persist.
         */
        public void setModel(final TableModel model) {
            super.setModel(model);
            if (model instanceof PresortedTableModel) {
                final PresortedTableModel presorted = (PresortedTableModel) model;
                this.fPresortColumn = presorted.getPresortedColumn();
                this.fPresortDirection = presorted.getPresortedDirection();
            }
            if (model instanceof RestrictedSortTableModel) {
                this.fUnsortableColumns = ((RestrictedSortTableModel) model).getUnsortableColumns();
            }
            // A new array, so comparators registered for the previous model are dropped. Its
            // length fixes the valid column range.
            fComparators = new Comparator[model.getColumnCount()];
            reallocateIndexes();
        }

        public int[] getUnsortableColumns() {
            return fUnsortableColumns;
        }

        public void setColumnComparator(final int column, final Comparator<?> c) {
            fComparators[column] = c;
        }

        public Comparator<?> getColumnComparator(final int column) {
            return fComparators[column];
        }

        public int compareRowsByColumn(final int row1, final int row2, final int column) {
            // The model already holds this column in order, so rows compare by model index alone.
            // For example, rows 3 and 5 give -1 when fPresortDirection is 0 and 1 otherwise.
            if (column != -1 && column == fPresortColumn) {
                if (row1 == row2) {
                    return 0;
                } else if (row1 < row2) {
                    return fPresortDirection == 0 ? -1 : 1;
                } else {
                    return fPresortDirection == 0 ? 1 : -1;
                }
            }

            final TableModel data = iModel;
            final Object o1 = data.getValueAt(row1, column);
            final Object o2 = data.getValueAt(row2, column);
            // Nulls sort before any value, and two nulls compare equal.
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            }

            // A registered comparator takes precedence over the column class.
            if (column < fComparators.length && fComparators[column] != null) {
                return fComparators[column].compare(o1, o2);
            } else {
                // The column class decides the comparison. The default Object class is not
                // Comparable, so such columns compare by toString().
                if (Comparable.class.isAssignableFrom(iModel.getColumnClass(column))) {
                    return ((Comparable) data.getValueAt(row1, column)).compareTo(data.getValueAt(row2, column));
                } else {
                    final String stringValue1 = data.getValueAt(row1, column).toString();
                    final String stringValue2 = data.getValueAt(row2, column).toString();
                    // String.compareTo may return any magnitude. It is clamped to -1, 0 or 1.
                    final int stringCompare = stringValue1.compareTo(stringValue2);
                    if (stringCompare < 0) {
                        return -1;
                    } else if (stringCompare > 0) {
                        return 1;
                    }
                }
                return 0;
            }
        }

        public int compare(final int row1, final int row2) {
            // The first column in order that tells the rows apart decides the result. Direction is
            // applied to that result, so ties stay 0 in both directions.
            for (int level = 0; level < iSortingColumns.size(); level++) {
                final int column = iSortingColumns.elementAt(level).intValue();
                final int result = compareRowsByColumn(row1, row2, column);
                if (result != 0) {
                    return iIsAscending ? result : -result;
                }
            }
            return 0;
        }

        /**
         * Resets to the identity mapping and discards any sort. For example, 3 rows give {0, 1,
         * 2}.
         */
        public void reallocateIndexes() {
            final int rowCount = iModel.getRowCount();

            iIndexes = new int[rowCount];
            for (int row = 0; row < rowCount; row++) {
                iIndexes[row] = row;
            }
        }

        /**
         * TableModelListener interface method
         */
        public void tableChanged(final TableModelEvent e) {
            // Indexes must match the new row count before the sort and before listeners query
            // rows. The current column is then re-sorted.
            reallocateIndexes();
            if (fComparators.length != iModel.getColumnCount()) {
                fComparators = Arrays.copyOf(fComparators, iModel.getColumnCount());
            }
            if (!iSortingColumns.isEmpty()) {
                sortByColumn(iSortingColumns.elementAt(0).intValue(), iIsAscending);
            }
            super.tableChanged(e);
        }

        public void checkModel() {
            // Catches a model whose row count changed without an event. Off the event thread it
            // prints a diagnostic stack trace, then resynchronizes either way.
            if (iIndexes.length != iModel.getRowCount()) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    System.err.println("Sorter not informed of a change to the model.");
                    Thread.dumpStack();
                }
                sort();
            }
        }

        public void sort() {
            reallocateIndexes();
            // The clone serves as the merge source, and the sorted result lands in iIndexes. With
            // no sorting column every compare is 0, so the identity order remains.
            shuttlesort((int[]) iIndexes.clone(), iIndexes, 0, iIndexes.length);
        }

        /**
         * Merge sort over the half-open range [low, high). Each recursion level swaps the roles of
         * from and to, so only one scratch array is needed.
         */
        public void shuttlesort(final int[] from, final int[] to, final int low, final int high) {
            if (high - low < 2) {
                return;
            }
            // For example, low 0 and high 5 give middle 2, so the halves are [0, 2) and [2, 5).
            final int middle = (low + high) / 2;
            shuttlesort(to, from, low, middle);
            shuttlesort(to, from, middle, high);

            int p = low;
            int q = middle;

            // Both halves are now sorted in from. If the left half's last entry is not greater
            // than the right half's first, the range is already ordered and is copied whole. This
            // shortcut only applies to ranges of 4 or more.
            if (high - low >= 4
                && compare(from[middle - 1], from[middle]) <= 0) {
                System.arraycopy(from, low, to, low, high - low);
                return;
            }

            for (int i = low; i < high; i++) {
                // Taking from the left half on ties (<= 0) keeps equal rows in their model order,
                // so the sort is stable.
                if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
                    to[i] = from[p++];
                } else {
                    to[i] = from[q++];
                }
            }

        }

        public void swap(final int i, final int j) {
            final int tmp = iIndexes[i];
            iIndexes[i] = iIndexes[j];
            iIndexes[j] = tmp;
        }

        /**
         * TableModel interface methods
         */
        public Object getValueAt(final int aRow, final int aColumn) {
            // Resynchronizes first so a stale index array is not used against a model whose row
            // count changed.
            checkModel();
            return iModel.getValueAt(iIndexes[aRow], aColumn);
        }

        public void setValueAt(final Object aValue,
                               final int aRow,
                               final int aColumn) {
            checkModel();
            // The write goes to the model row currently shown at view row aRow.
            iModel.setValueAt(aValue, iIndexes[aRow], aColumn);
        }

        public void sortByColumn(final int column, final boolean ascending) {
            this.iIsAscending = ascending;
            // Any earlier sorting columns are replaced, not extended.
            iSortingColumns.removeAllElements();
            iSortingColumns.addElement(Integer.valueOf(column));
            sort();
            // Fires directly through TableMap, skipping this class's tableChanged. Otherwise the
            // indexes would be reset and the table sorted again.
            super.tableChanged(new TableModelEvent(this));
        }
    }

    /**
     * Base wrapper that forwards every query to iModel and re-fires its events as its own.
     */
    private static class TableMap extends AbstractTableModel
        implements TableModelListener {
        protected TableModel iModel;

        public TableModel getModel() {
            return iModel;
        }

        public void setModel(final TableModel model) {
            iModel = model;
            // The wrapper listens to the model so it can forward that model's changes.
            iModel.addTableModelListener(this);
        }

        // By default, implement TableModel by forwarding all messages
        // to the model.

        public Object getValueAt(final int aRow, final int aColumn) {
            return iModel.getValueAt(aRow, aColumn);
        }

        public void setValueAt(final Object aValue, final int aRow, final int aColumn) {
            iModel.setValueAt(aValue, aRow, aColumn);
        }

        public int getRowCount() {
            // With no model, the table reports zero rows and zero columns.
            return (iModel == null) ? 0 : iModel.getRowCount();
        }

        public int getColumnCount() {
            return (iModel == null) ? 0 : iModel.getColumnCount();
        }

        public String getColumnName(final int aColumn) {
            return iModel.getColumnName(aColumn);
        }

        public Class getColumnClass(final int aColumn) {
            return iModel.getColumnClass(aColumn);
        }

        public boolean isCellEditable(final int row, final int column) {
            return iModel.isCellEditable(row, column);
        }

        //
        // Implementation of the TableModelListener interface,
        //

        // By default forward all events to all the listeners.
        public void tableChanged(final TableModelEvent e) {
            fireTableChanged(e);
        }
    }

}
