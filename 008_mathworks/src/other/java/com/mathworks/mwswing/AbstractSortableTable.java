package com.mathworks.mwswing;

import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Abstract class to be a base class for <code>SortableTable</code>. Derived classes must
 * implement method <code>sortByColumn</code>.
 * 
 */
public abstract class AbstractSortableTable extends MJTable implements SortedTable {

    /**
     * Starts false, so the constructor's setHeaderSortingEnabled(true) sees a change and installs
     * the header listener.
     */
    protected boolean fHeaderSortingEnabled;
    /**
     * Holds the adapter most recently installed; removeHeaderMouseListener can only detach this
     * one.
     */
    private MouseAdapter fSortMouseListener;
    /**
     * Notified in the order added by fireSortingChangeEvent. Duplicates are kept, and remove drops
     * only the first match.
     */
    private Vector fChangeListeners;
    /**
     * When false, clicking the current sort column does nothing. Clicking another column still
     * sorts it.
     */
    private boolean fBidirectionalSortingEnabled;

    /**
     * Sort the table by the given model column in the given direction.
     * 
     * @param column
     *            the model column index, or -1 for no sort column
     * @param direction
     *            the sort direction
     */
    public abstract void sortByColumn(int column, int direction);

    // ///////////////////////////////////////////////////
    /**
     * Construct a default <code>SortableTable</code>, which is initialized with a
     * default data model, a default column model, and a default selection model.
     * @see #createDefaultDataModel
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     */
    public AbstractSortableTable() {
        super();
        // Runs after super() because it needs the header the superclass created. It also creates
        // fChangeListeners, which has no field initializer.
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> with <code>numRows</code> and
     * <code>numColumns</code> of empty cells using <code>DefaultTableModel</code>. The
     * columns will have names of the form "A", "B", "C", etc.
     * 
     * @param numRows
     *            the number of rows the table holds
     * @param numColumns
     *            the number of columns the table holds
     * 
     * @see javax.swing.table.DefaultTableModel
     */
    public AbstractSortableTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> to display the values in the two dimensional
     * array, <code>rowData</code>, with column names, <code>columnNames</code>.
     * <code>rowData</code> is an array of rows, so the value of the cell at row 1, column
     * 5 can be obtained with the following code:
     * 
     * <pre>
     * 
     * rowData[] [] v = rowData[1] [5];
     * </pre>
     * 
     * All rows must be of the same length as <code>columnNames</code>.
     * 
     * @param rowData
     *            the data for the new table
     * @param columnNames
     *            names of each column
     */
    public AbstractSortableTable(final Object[][] rowData, final Object[] columnNames) {
        super(rowData, columnNames);
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> with <code>dm</code>, a default
     * <code>DefaultColumnModel</code>, and a default <code>DefaultListSelectionModel</code>
     * .
     * 
     * @see #createDefaultColumnModel
     * @see #createDefaultSelectionModel
     * 
     * @param dm
     *            the data model for the table
     */
    public AbstractSortableTable(final TableModel dm) {
        super(dm);
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> with <code>dm</code> <code>cm</code>, and a
     * default <code>DefaultListSelectionModel</code> .
     * 
     * @see #createDefaultSelectionModel
     * 
     * @param dm
     *            the data model for the table
     * @param cm
     *            the column model for the table
     */
    public AbstractSortableTable(final TableModel dm, final TableColumnModel cm) {
        super(dm, cm);
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> with <code>dm</code>, <code>cm</code>, and
     * <code>sm</code>.
     * 
     * @param dm
     *            the data model for the table
     * @param cm
     *            the column model for the table
     * @param sm
     *            the row selection model for the table
     */
    public AbstractSortableTable(final TableModel dm, final TableColumnModel cm,
            final ListSelectionModel sm) {
        super(dm, cm, sm);
        addSortingCapabilities();
    }

    /**
     * Constructs a <code>SortableTable</code> to display the values in the
     * <code>Vector</code> of <code>Vectors</code>, <code>rowData</code>, with column
     * names, <code>columnNames</code>. The <code>Vectors</code> contained in
     * <code>rowData</code> should contain the values for that row. In other words, the
     * value of the cell at row 1, column 5 can be obtained with the following code:
     * 
     * <pre>
     * 
     * ((Vector) rowData.elementAt(1)).elementAt(5);
     * </pre>
     * 
     * @param rowData
     *            the data for the new table
     * @param columnNames
     *            names of each column
     */
    public AbstractSortableTable(final Vector rowData, final Vector columnNames) {
        super(rowData, columnNames);
        addSortingCapabilities();
    }

    /**
     * Enable or disable sorting when header is clicked on.
     * 
     * @param enabled
     *            If true then header becomes active for sorting, otherwise action option
     *            are disabled.
     */
    public void setHeaderSortingEnabled(final boolean enabled) {
        // The guard keeps a second click listener from being installed. It also keeps the sort
        // order from being reset when sorting is already off.
        if (fHeaderSortingEnabled != enabled) {
            if (enabled) {
                installHeaderMouseListener();
            } else {
                removeHeaderMouseListener();
                // restore table model to original sort order
                sortByColumn(-1, 0);
            }
        }
        fHeaderSortingEnabled = enabled;
    }

    /**
     * @return <code>true</code> if header sorting is enabled.
     */
    public boolean isHeaderSortingEnabled() {
        return fHeaderSortingEnabled;
    }

    /**
     * Enables or disables bidirectional sorting (i.e., the ability to reverse sort order).
     * 
     * @param enabled
     *            if <code>true</code> then bidirectional sorting enabled (default is
     *            true).
     */
    public void setBidrectionalSortEnabled(final boolean enabled) {
        // Only the flag changes; the current sort column and direction stay as they are.
        fBidirectionalSortingEnabled = enabled;
        final boolean sortAscending = false;
        if (sortAscending) {
            sortByColumn(getSortColumn(), 0);
        }
    }

    /**
     * @return bidirectional sorting enable state (default true).
     */
    public boolean isBidirectionalSortEnabled() {
        return fBidirectionalSortingEnabled;
    }

    public void addSortingChangeListener(final ChangeListener listener) {
        fChangeListeners.add(listener);
    }

    public void removeSortingChangeListener(final ChangeListener listener) {
        fChangeListeners.remove(listener);
    }

    protected void fireSortingChangeEvent() {
        // One event object is shared by every listener.
        final ChangeEvent event = new ChangeEvent(this);
        final Enumeration enumeration = fChangeListeners.elements();
        while (enumeration.hasMoreElements()) {
            final ChangeListener listener = (ChangeListener) enumeration.nextElement();
            listener.stateChanged(event);
        }
        // The header is repainted after the listeners run, so the sort indicator shows the new
        // state.
        tableHeader.repaint();
    }

    /**
     * Add sorting specific properties and listeners.
     */
    private void addSortingCapabilities() {
        // Runs once per construction. Calling it again would wrap the header renderer a second
        // time and add another listener vector.
        fChangeListeners = new Vector();
        fBidirectionalSortingEnabled = true;
        setHeaderRenderer();
        setHeaderSortingEnabled(true);
    }

    /**
     * Set the default renderer which renders the table header.
     */
    private void setHeaderRenderer() {
        final JTableHeader tableHeader = this.getTableHeader();
        // The sorted renderer is built around whatever default renderer the header already has.
        tableHeader
                .setDefaultRenderer(new SortedTableHeaderRenderer(tableHeader
                        .getDefaultRenderer()));
    }

    /**
     * Add mouse listener to the table header.
     */
    protected void installHeaderMouseListener() {
        fSortMouseListener = new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                // Only a single left click counts, so the second click of a double click does not
                // toggle the direction again.
                if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                    final TableColumnModel cm = getColumnModel();
                    // A click past the last column gives -1, and JTable converts -1 to -1. Such a
                    // click is then ignored.
                    int viewColumn = cm.getColumnIndexAtX(e.getX());
                    int sortColumn = convertColumnIndexToModel(viewColumn);
                    if (sortColumn != -1) {
                        RestrictedSortTableModel sortModel = null;
                        if (getModel() instanceof RestrictedSortTableModel) {
                            sortModel = (RestrictedSortTableModel) getModel();
                        }
                        if (sortModel != null) {
                            // These are model indices, compared against the model index of the
                            // clicked column.
                            final int[] unsortableColumns = sortModel.getUnsortableColumns();
                            for (int i = 0; i < unsortableColumns.length; i++) {
                                if (unsortableColumns[i] == sortColumn) {
                                    // do not sort non-sortable columns
                                    return;
                                }
                            }
                        }
                        // Clicking the current column flips the direction: 0 becomes 1, and any
                        // other value becomes 0. A new column starts at getDefaultSortDirection.
                        if (sortColumn == getSortColumn()) {
                            if (fBidirectionalSortingEnabled) {
                                final int newSortDirection = (getSortDirection() == 0) ? 1
                                        : 0;
                                sortByColumn(sortColumn, newSortDirection);
                            }
                        } else {
                            final int newSortDirection = getDefaultSortDirection(sortColumn);
                            sortByColumn(sortColumn, newSortDirection);
                        }
                    }
                }
            }
        };
        // A new adapter is created and attached on each enable. The previous one was detached when
        // sorting was disabled.
        getTableHeader().addMouseListener(fSortMouseListener);
    }

    /**
     * Get the default sort direction upon click of table column header
     * 
     * @param columnModelIndex
     *            the model column index of the table
     * @return the default sort direction
     */
    protected int getDefaultSortDirection(final int columnModelIndex) {
        // Subclasses may override this to pick a starting direction per model column; here it is
        // always 0.
        return 0;
    }

    protected void removeHeaderMouseListener() {
        getTableHeader().removeMouseListener(fSortMouseListener);
    }
};
