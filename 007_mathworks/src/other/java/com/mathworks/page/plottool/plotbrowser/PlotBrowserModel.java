/*
 * Backs the plot browser's two-column table: column 0 is a visibility checkbox and column 1 is the
 * row item itself, drawn by the browser's own renderer. addTreeItem and removeTreeItem keep the
 * row list in step with the browser tree. They leave out containers and keep a separator row after
 * each item placed directly under a figure. Table events are raised on the Swing event thread and
 * are posted there when they come from other threads. For off-thread insert and delete events, a
 * flag plus wait/notifyAll on this model's monitor make a thread wait while an earlier posted
 * event is still pending.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class PlotBrowserModel extends AbstractTableModel {

    /**
     * Supplies the show and hide actions that run when a checkbox is edited.
     */
    private PlotBrowser fPlotBrowser;

    //fProxies is a vector of the currently visible items in the plot browser.
    //This may contain ChartObjectProxy objects, the user objects of other
    //tree items, or BrowserSeparator objects (which are inserted after
    //the items shown directly under a figure)

    private Vector fProxies = new Vector();

    //fDoFireTableRowsInserted controls whether an implicit "fireTableRowsInserted"
    //event should be fired every time an item is inserted into the table
    //model.

    private boolean fDoFireTableRowsInserted = true;

    public PlotBrowserModel(PlotBrowser plotBrowser) {
        super();
        fPlotBrowser = plotBrowser;
    }

    public boolean isFireImplicitTableRowsInsertedEvent() {
        return fDoFireTableRowsInserted;
    }

    public void setFireImplicitTableRowsInsertedEvent(boolean doFire) {
        fDoFireTableRowsInserted = doFire;
    }

    public synchronized int getRowCount() {
        return fProxies.size();
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Rows past the end yield null. Column 0 gives the proxy's visibility, and FALSE for
     * separators and other non-proxy rows; column 1 gives the stored row object.
     */
    public synchronized Object getValueAt(int row, int col) {
        if (row >= fProxies.size()) return null;
        if (col == 0) {
            Boolean ret = Boolean.FALSE;
            Object item = fProxies.get(row);
            if (item instanceof ChartObjectProxyFactory.ChartObjectProxy) {
                ret = ((ChartObjectProxyFactory.ChartObjectProxy) item).getVisible();
            }
            return ret;
        } else {
            return fProxies.get(row);
        }
    }

    /**
     * An edit to column 0 on a chart-object proxy runs one action on that single chart object.
     * Only the Boolean.TRUE instance selects the browser's show action; any other value, null
     * included, selects hide. The row list is not changed here, and edits to other columns or
     * non-proxy rows do nothing.
     */
    public synchronized void setValueAt(Object value, int row, int col) {
        if (col == 0) {
            Object item = fProxies.get(row);
            if (item instanceof ChartObjectProxyFactory.ChartObjectProxy) {
                PlotBrowserAction action = null;
                ChartObjectProxyFactory.ChartObjectProxy proxy = (ChartObjectProxyFactory.ChartObjectProxy) item;
                if (value == Boolean.TRUE) {
                    action = fPlotBrowser.getShowAction();
                } else {
                    action = fPlotBrowser.getHideAction();
                }
                action.setMatlabObjects(new Object[]{proxy.getChartObject()});
                action.actionPerformed(null);
            }
        }
    }

    public synchronized boolean isCellEditable(int row, int column) {
        if (column == 1) { //protect the item names in the 2nd column
            return false;
        } else { //prevent the separators from being checked
            return !(fProxies.get(row) instanceof PlotBrowser.BrowserSeparator);
        }
    }

    public Class getColumnClass(int col) {
        if (col == 0) {
            return Boolean.class;
        } else {
            return PlotBrowser.BrowserItem.class; //Perform our own rendering
        }
    }

    /**
     * A null name leaves the column headers without text.
     */
    public String getColumnName(int col) {
        return null;
    }

    //must be called whenever a tree item is added
    public synchronized void addTreeItem(DefaultMutableTreeNode item,
            DefaultMutableTreeNode parent,
            int index) {
        // The new row goes just after the row of an anchor node. The anchor is the last leaf of
        // the item's previous sibling, or the parent itself when the item is the first child.
        // Example: rows [A, separator] sit under a figure and A is the previous sibling. uiIndex
        // becomes 1, then steps over the separator to 2. B and a new separator are inserted at 2
        // and 3, and rows 2 to 3 are fired.
        Object itemUD = item.getUserObject();
        Object parentUD = parent.getUserObject();
        DefaultMutableTreeNode grandParent =
            (DefaultMutableTreeNode) parent.getParent();
        Object grandParentUD = (grandParent == null) ? null : grandParent.getUserObject();
        int uiIndex = 0;
        DefaultMutableTreeNode prevTreeItem = (DefaultMutableTreeNode)
                                              parent.getChildBefore(item);
        DefaultMutableTreeNode lastModelObj;
        if (prevTreeItem != null) {
            lastModelObj = (DefaultMutableTreeNode)
                           prevTreeItem.getLastLeaf();
        } else {
            lastModelObj = parent;
            if (grandParent != null) {
                prevTreeItem = (DefaultMutableTreeNode) grandParent.getChildBefore(parent);
                if (prevTreeItem != null) {
                    lastModelObj = (DefaultMutableTreeNode) prevTreeItem.getLastLeaf();
                    // The earlier sibling's rows are the anchor only for a container, which has
                    // no row of its own; any other parent's first child follows the parent.
                    if (!(parentUD instanceof PlotBrowser.ContainerProxy) ||
                            lastModelObj.getUserObject() instanceof PlotBrowser.ContainerProxy) {
                        lastModelObj = parent;
                    }
                }
            }
        }
        // A container gets no row. Its children are shown as if they belonged to the container's
        // parent, which also becomes the anchor when the container itself was the anchor.
        if (itemUD instanceof PlotBrowser.ContainerProxy) { //don't show container
            return;
        } else if (parentUD instanceof PlotBrowser.ContainerProxy) { //show grandparent
            if (lastModelObj == parent) {
                lastModelObj = grandParent;
            }
            parent = grandParent;
            parentUD = grandParentUD;
        }
        // When the anchor node's class name starts with a figure prefix, the index stays 0. An
        // anchor not found in the table makes indexOf return -1, which also gives index 0.
        if (!lastModelObj.getClass().getName().startsWith("figure") &&
                !lastModelObj.getClass().getName().startsWith("matlab_ui_Figure")) {
            uiIndex = indexOf(lastModelObj.getUserObject()) + 1;
        }
        // An item under a non-figure parent takes one row; an index past the end appends it.
        if (!parentUD.getClass().getName().startsWith("figure") &&
                !parentUD.getClass().getName().startsWith("matlab_ui_Figure")) {
            if (uiIndex > fProxies.size()) {
                fProxies.addElement(itemUD);
            } else {
                fProxies.insertElementAt(itemUD, uiIndex);
            }
            fireTableRowsInserted(uiIndex, uiIndex);
        } else { //the parent is a figure
            // Under a figure, the item goes after any separator sitting at the insertion point. A
            // new separator is added after the item, so the event covers two rows.
            if (uiIndex <= fProxies.size() - 1 &&
                    fProxies.get(uiIndex) instanceof PlotBrowser.BrowserSeparator) {
                uiIndex++;
            }
            if (uiIndex > fProxies.size()) {
                uiIndex = fProxies.size();
                fProxies.addElement(itemUD);
                fProxies.addElement(new PlotBrowser.BrowserSeparator());
            } else {
                fProxies.insertElementAt(itemUD, uiIndex);
                fProxies.insertElementAt(new PlotBrowser.BrowserSeparator(), uiIndex + 1);
            }
            fireTableRowsInserted(uiIndex, uiIndex + 1);
        }
    }

    //must be called whenever a tree item is removed; does nothing if the
    //item's user object is not in the table.
    public synchronized void removeTreeItem(DefaultMutableTreeNode item) {
        Object itemUD = item.getUserObject();
        // Only the first row equal to the user object is removed, along with whichever
        // neighbouring separator removeElementAt picks.
        int index = indexOf(itemUD);
        if (index != -1) {
            removeElementAt(index);
        }
    }

    public synchronized Object get(int index) {
        return fProxies.elementAt(index);
    }

    /**
     * Replaces a row with none of addTreeItem's separator handling; an index out of range makes
     * the Vector throw.
     */
    public synchronized void set(Object obj, int index) {
        fProxies.setElementAt(obj, index);
        fireTableRowsUpdated(index, index);
    }

    /**
     * When implicit insert events are turned off the row is still added but no event is fired;
     * insertElementAt behaves the same way.
     */
    public synchronized void addElement(Object obj) {
        fProxies.addElement(obj);
        fireTableRowsInserted(fProxies.size() - 1, fProxies.size() - 1);
    }

    public synchronized void insertElementAt(Object obj, int index) {
        fProxies.insertElementAt(obj, index);
        fireTableRowsInserted(index, index);
    }

    /**
     * An out-of-range index is ignored. A separator just before the row is removed with it; for
     * row 0, a separator just after it is removed instead. Example: from [A, sep, B, sep],
     * removing B at 2 drops rows 1 and 2 and leaves [A, sep], while removing A at 0 drops rows 0
     * and 1.
     */
    public synchronized void removeElementAt(int index) {
        if (index < 0 || index >= fProxies.size()) {
            return;
        }
        if (index > 0 && (fProxies.get(index - 1) instanceof PlotBrowser.BrowserSeparator)) {
            fProxies.removeElementAt(index);
            fProxies.removeElementAt(index - 1);
            fireTableRowsDeleted(index - 1, index);
        } else if (index == 0 && fProxies.size() > 1 &&
                   fProxies.get(1) instanceof PlotBrowser.BrowserSeparator) {
            fProxies.removeElementAt(1);
            fProxies.removeElementAt(0);
            fireTableRowsDeleted(0, 1);
        } else {
            fProxies.removeElementAt(index);
            fireTableRowsDeleted(index, index);
        }
    }

    //returns the index of the object, or -1 if it it not found
    public synchronized int indexOf(Object obj) {
        // Compares with the stored row's equals and returns the first hit.
        int result = -1;
        for (int i = 0; i < fProxies.size(); i++) {
            if (fProxies.get(i).equals(obj)) {
                result = i;
                break;
            }
        }
        return result;
    }

    //returns the index of the chart object, or -1 if it it not found
    public synchronized int indexOfChartObject(Object obj) {
        // Only chart-object proxy rows are checked, by comparing their chart objects.
        int result = -1;
        for (int i = 0; i < fProxies.size(); i++) {
            Object item = fProxies.get(i);
            if (item instanceof ChartObjectProxyFactory.ChartObjectProxy) {
                if (((ChartObjectProxyFactory.ChartObjectProxy) item).getChartObject().equals(obj)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public synchronized void clearAll() {
        // The count is taken before clearing so one event can cover rows 0 to count-1; an empty
        // model fires nothing.
        int oldLgth = getRowCount();
        fProxies.clear();
        if (oldLgth > 0) {
            fireTableRowsDeleted(0, oldLgth - 1);
        }
    }

    public void fireTableRowsUpdated(final int first, final int last) {
        // This method is not synchronized and ignores the updating flag: off the event thread the
        // event is simply posted.
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableRowsUpdated(first, last);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PlotBrowserModel.super.fireTableRowsUpdated(first, last);
                }
            });
        }
    }

    //make sure fireTableRowsInserted() (and fireTableRowsDeleted)
    //never happen at the same time as each other
    private volatile boolean fPlotBrowserTableUpdating = false;

    public synchronized void fireTableRowsInserted(final int first, final int last) {
        // With implicit insert events turned off, nothing is fired at all, even on the event
        // thread.
        if (fDoFireTableRowsInserted) {
            if (SwingUtilities.isEventDispatchThread()) {
                super.fireTableRowsInserted(first, last);
            } else {
                final int finalFirst = first;
                final int finalLast = last;
                // If an earlier off-thread insert or delete is still pending, wait releases this
                // monitor until the posted task calls notifyAll.
                if (fPlotBrowserTableUpdating) {
                    try {
                        wait();
                    } catch (Exception e) {}
                }
                // Stays true from posting until the event thread has fired the event.
                fPlotBrowserTableUpdating = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tableRowsInserted(finalFirst, finalLast);
                    }
                });
            }
        }
    }

    /**
     * Runs on the event thread and needs this monitor, so it fires only once the posting thread
     * has returned or is waiting.
     */
    private synchronized void tableRowsInserted(final int first, final int last) {
        super.fireTableRowsInserted(first, last);
        fPlotBrowserTableUpdating = false;
        notifyAll();
    }

    public synchronized void fireTableRowsDeleted(final int first, final int last) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableRowsDeleted(first, last);
        } else {
            final int finalFirst = first;
            final int finalLast = last;
            if (fPlotBrowserTableUpdating) {
                try {
                    wait();
                } catch (Exception e) {}
            }
            fPlotBrowserTableUpdating = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tableRowsDeleted(finalFirst, finalLast);
                }
            });
        }
    }

    /**
     * Does for delete events what tableRowsInserted does for insert events, clearing the flag and
     * waking waiters.
     */
    private synchronized void tableRowsDeleted(final int first, final int last) {
        super.fireTableRowsDeleted(first, last);
        fPlotBrowserTableUpdating = false;
        notifyAll();
    }

    public void fireTableStructureChanged() {
        // Like fireTableRowsUpdated, structure changes bypass the updating flag.
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableStructureChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PlotBrowserModel.super.fireTableStructureChanged();
                }
            });
        }
    }
}
