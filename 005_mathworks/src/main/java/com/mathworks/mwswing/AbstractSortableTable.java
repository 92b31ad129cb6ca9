/*
 * Adds click-to-sort behaviour to a table. Each constructor runs the superclass setup and then
 * addSortingCapabilities, which creates the listener list, turns bidirectional sorting on, gives
 * the header a SortedTableHeaderRenderer built from its old default renderer, and installs a
 * header mouse listener. A single left click on a header calls the subclass's sortByColumn, either
 * for a new column in direction 0 or for the current column with its direction flipped.
 * fireSortingChangeEvent notifies registered listeners and repaints the header; it is protected
 * and is not called from this class.
 */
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class AbstractSortableTable
    extends MJTable
    implements SortedTable
{
    /**
     * Starts false by Java default, so the constructors' call to setHeaderSortingEnabled(true)
     * takes the install branch rather than the no-op branch.
     */
    protected boolean fHeaderSortingEnabled;

    private MouseAdapter fSortMouseListener;

    /**
     * Listeners are notified in the order they were added. A Vector accepts duplicates, so a
     * listener added twice is notified twice, and each remove call drops one copy.
     */
    private Vector fChangeListeners;

    private boolean fBidirectionalSortingEnabled;

    public AbstractSortableTable()
    {
        super();
        addSortingCapabilities();
    }

    public AbstractSortableTable(int numRows,
                                 int numColumns)
    {
        super(numRows, numColumns);
        addSortingCapabilities();
    }

    public AbstractSortableTable(Object[][] rowData,
                                 Object[] columnNames)
    {
        super(rowData, columnNames);
        addSortingCapabilities();
    }

    public AbstractSortableTable(TableModel dm)
    {
        super(dm);
        addSortingCapabilities();
    }

    public AbstractSortableTable(TableModel dm,
                                 TableColumnModel cm)
    {
        super(dm, cm);
        addSortingCapabilities();
    }

    public AbstractSortableTable(TableModel dm,
                                 TableColumnModel cm,
                                 ListSelectionModel sm)
    {
        super(dm, cm, sm);
        addSortingCapabilities();
    }

    public AbstractSortableTable(Vector rowData,
                                 Vector columnNames)
    {
        super(rowData, columnNames);
        addSortingCapabilities();
    }

    /**
     * By default, table header sort-by-clicking is enabled.  Use this
     * method to enable or disable this feature.
     *
     * @param enabled
     */
    public void setHeaderSortingEnabled(boolean enabled)
    {
        // Comparing with the current flag keeps install and remove paired, so repeated calls with
        // the same value never add a second header listener.
        if (fHeaderSortingEnabled == enabled) {
            // Nothing to do.
        } else if (enabled) {
            installHeaderMouseListener();
        } else {
            removeHeaderMouseListener();
            // Turning header sorting off also clears any active sort, since a column index of -1
            // means no sort.
            sortByColumn(-1, 0);
        }
        fHeaderSortingEnabled = enabled;
    }

    public boolean isHeaderSortingEnabled()
    {
        return fHeaderSortingEnabled;
    }

    /**
     * Enable bidirectional sorting behavior.  If enabled, clicking the
     * header of the sorted column will change the sort direction, from
     * ascending to descending and vice versa.
     *
     * If disabled, clicking the header of the sorted column will not change
     * the sort direction.  Clicking the header of another column still sorts
     * by that column.
     *
     * The default is true.
     *
     * @param bidirectionalSortEnabled
     */
    public void setBidrectionalSortEnabled(boolean bidirectionalSortEnabled)
    {

        fBidirectionalSortingEnabled = bidirectionalSortEnabled;
        if (false) {
            sortByColumn(getSortColumn(), 0);
        }
    }

    public boolean isBidirectionalSortEnabled()
    {
        return fBidirectionalSortingEnabled;
    }

    public void addSortingChangeListener(ChangeListener listener)
    {
        // Fails if called before addSortingCapabilities has created the list.
        fChangeListeners.add(listener);
    }

    public void removeSortingChangeListener(ChangeListener listener)
    {
        fChangeListeners.remove(listener);
    }

    protected void fireSortingChangeEvent()
    {
        ChangeEvent event = new ChangeEvent(this);

        for (Enumeration e = fChangeListeners.elements(); e.hasMoreElements(); )
        {
            ChangeListener listener = (ChangeListener) e.nextElement();
            listener.stateChanged(event);
        }

        // The header is repainted after listeners run, so the arrows drawn by the header renderer
        // reflect the new sort state.
        tableHeader.repaint();// update graphical arrows in header
    }

    private void addSortingCapabilities()
    {
        // The list must exist before setHeaderSortingEnabled runs, because disabling sorting later
        // can lead to change events.
        fChangeListeners = new Vector();
        fBidirectionalSortingEnabled = true;

        // The renderer is replaced before the listener is installed, so the header draws sort
        // arrows from the first click onward.
        setHeaderRenderer();
        setHeaderSortingEnabled(true);
    }

    private void setHeaderRenderer()
    {
        JTableHeader header = getTableHeader();
        TableCellRenderer oldRenderer = header.getDefaultRenderer();
        // The previous default renderer is passed to the new one instead of being dropped.
        SortedTableHeaderRenderer newRenderer = new SortedTableHeaderRenderer(oldRenderer);
        header.setDefaultRenderer(newRenderer);
    }

    /**
     * Sorts the table by the given model column in the given direction.
     * A column index of -1 clears the sort.
     *
     * @param colIndex    Model index of the column to sort by
     * @param sortDir     Sort direction (0 or 1)
     */
    public abstract void sortByColumn(int colIndex,
                                      int sortDir);

    protected void installHeaderMouseListener()
    {
        fSortMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Double clicks and other buttons are ignored, so a quick double click does not
                // flip the direction twice.
                if ((e.getClickCount() == 1) && SwingUtilities.isLeftMouseButton(e)) {
                    TableColumnModel columnModel = getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    // The column is converted to its model index because sortByColumn and the
                    // unsortable list both work in model columns; -1 means the click hit no
                    // column.
                    int column = convertColumnIndexToModel(viewColumn);
                    if (column != -1) {
                        RestrictedSortTableModel model = null;
                        if (getModel() instanceof RestrictedSortTableModel) {
                            model = (RestrictedSortTableModel) getModel();
                        }
                        if (model != null) {
                            int[] unsortableColumns = model.getUnsortableColumns();
                            // A click on any column listed by a RestrictedSortTableModel returns
                            // here without changing the sort.
                            for (int i = 0; i < unsortableColumns.length; i++) {
                                if (unsortableColumns[i] == column) {
                                    return;
                                }
                            }
                        }
                        // Example: sorted by column 2 in direction 0, a click on column 3 sorts
                        // column 3 in direction 0, while a click on column 2 sorts column 2 in
                        // direction 1. With bidirectional sorting off, that second click does
                        // nothing.
                        if (column != getSortColumn()) {
                            sortByColumn(column, 0);
                        } else if (fBidirectionalSortingEnabled) {
                            int newDir = (getSortDirection() == 0) ? 1 : 0;
                            sortByColumn(column, newDir);
                        }
                    }
                }
            }
        };

        getTableHeader().addMouseListener(fSortMouseListener);
    }

    protected void removeHeaderMouseListener()
    {
        // Removes the adapter stored by the most recent install.
        getTableHeader().removeMouseListener(fSortMouseListener);
    }

}
