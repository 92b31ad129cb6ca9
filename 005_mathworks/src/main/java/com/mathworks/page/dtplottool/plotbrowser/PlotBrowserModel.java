package com.mathworks.page.dtplottool.plotbrowser;

import com.mathworks.page.dtplottool.PlotBrowser;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The table model for the Plot Browser Table.
 */
public class PlotBrowserModel extends AbstractTableModel {

    /**
     * Owned by the caller; supplies the show and hide actions and the uipanel layout checks.
     */
    private PlotBrowser fPlotBrowser;
    /**
     * One entry per table row: chart object proxies in tree preorder, with a BrowserSeparator
     * closing each top-level group.
     */
    private Vector fProxies;

    /**
     * Create the model
     */
    public PlotBrowserModel(PlotBrowser dlg) {
        fPlotBrowser = dlg;
        fProxies = new Vector();
    }

    public int getRowCount() {
        return fProxies.size();
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Column 0 gives the visibility flag and column 1 the row object itself. Separator rows show
     * FALSE, and rows past the end give null.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        if (rowIndex < fProxies.size()) {
            if (colIndex == 0) {
                Boolean chartStatus = Boolean.FALSE;
                Object dataItem = fProxies.get(rowIndex);
                if (dataItem instanceof PlotBrowser.ChartObjectProxy)
                    chartStatus = ((PlotBrowser.ChartObjectProxy) dataItem).getVisible();

                return chartStatus;
            } else {
                return fProxies.get(rowIndex);
            }
        } else {
            return null;
        }
    }

    /**
     * The value is never stored here. Column 0 on a chart proxy row runs the show or hide action,
     * and the cell then reads back whatever getVisible reports. All other cells ignore the edit.
     */
    public synchronized void setValueAt(Object aValue, int row, int col) {

        if (col == 0) {
            Object proxy = fProxies.get(row);
            if (proxy instanceof PlotBrowser.ChartObjectProxy) {
                PlotBrowser.ChartObjectProxy chartProxy = (PlotBrowser.ChartObjectProxy) proxy;
                PlotBrowserAction action;
                // This compares by identity, so only the Boolean.TRUE instance picks show. Any
                // other value, including FALSE, picks hide.
                if (aValue == (Boolean.TRUE))
                    action = fPlotBrowser.getShowAction();
                else
                    action = fPlotBrowser.getHideAction();

                action.setMatlabObjects(new Object[]{chartProxy.getChartObject()});
                // The action runs with a null event, so it must not read the event.
                action.actionPerformed(null);
            }
        }
    }

    /**
     * The item column is never editable. The visibility column is editable except on separator
     * rows.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == 1)
            return false;

        Object proxy = fProxies.get(row);
        // Separator rows are not editable.
        return !(proxy instanceof PlotBrowser.BrowserSeparator);
    }

    /**
     * Column classes are resolved on first use and cached.
     */
    static Class _mthbooleanclss;
    static Class _mthBrowserItemclss;

    /**
     * A Boolean column class makes JTable draw and edit column 0 as a checkbox.
     */
    public Class getColumnClass(int col) {
        if (col == 0)
            return _mthbooleanclss == null ? (_mthbooleanclss = loadClass("java.lang.Boolean")) : _mthbooleanclss;
        else
            return _mthBrowserItemclss == null
                    ? (_mthBrowserItemclss = loadClass("com.mathworks.page.dtplottool.PlotBrowser$BrowserItem"))
                    : _mthBrowserItemclss;

    }

    public String getColumnName(int c) {
        return null;
    }

    /**
     * This function will empty the table model and rebuild the model using the model
     * from the Plot Browser Tree, tdtModel.
     */
    public synchronized void rebuildFromTree(DefaultTreeModel tdtModel) {
        // Every node's user object must be a ChartObjectProxy with a non-null handle visibility,
        // or the casts and equals calls throw.
        fProxies.clear();
        DefaultMutableTreeNode sysRoot = (DefaultMutableTreeNode) tdtModel.getRoot();

        Enumeration rootChildren = sysRoot.children();
        // Each top-level node yields one group and one trailing separator, even when the group is
        // empty. For example, an axes A with visible children a1 and a2, followed by an axes B
        // with none, gives the rows A, a1, a2, sep, B, sep.
        while (rootChildren.hasMoreElements()) {
            DefaultMutableTreeNode topLevelNode = (DefaultMutableTreeNode) rootChildren.nextElement();

            // From each top level node, create a list of all of it's children
            PlotBrowser.ChartObjectProxy topLevelNodeProxy = (PlotBrowser.ChartObjectProxy) topLevelNode.getUserObject();

            // Add the node at the top level
            if (topLevelNodeProxy.getHandleVisibility().equals(Boolean.TRUE)) {
                // add the top level node only if it's not a top level hidden uipanel
                if (topLevelNodeProxy instanceof PlotBrowser.UIPanelProxy && !fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) topLevelNodeProxy))
                    fProxies.addElement(topLevelNodeProxy);
                else if (topLevelNodeProxy instanceof PlotBrowser.AxesProxy) // top level axes
                {
                    fProxies.addElement(topLevelNodeProxy);

                }


            }
            // Now enumerate through all of it's children.
            Enumeration childNodeEnum = topLevelNode.preorderEnumeration();
            // Preorder lists each node before its descendants, which keeps the rows in tree order.
            // The children are walked even when the top-level node itself was left out.
            while (childNodeEnum.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childNodeEnum.nextElement();
                if (childNode == topLevelNode) // skip the top level node
                    continue;
                PlotBrowser.ChartObjectProxy childNodeProxy = (PlotBrowser.ChartObjectProxy) childNode.getUserObject();

                if (childNodeProxy.getHandleVisibility().equals(Boolean.FALSE))
                    continue; // skip the nodes whose handle visibility is off
                else if ((childNodeProxy instanceof PlotBrowser.UIPanelProxy)
                        && ((fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) childNodeProxy))))
                    continue;     // skip the child uipanels that are hidden using layout management
                else if (topLevelNodeProxy instanceof PlotBrowser.UIPanelProxy
                        && childNodeProxy instanceof PlotBrowser.AxesProxy
                        && (fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) topLevelNodeProxy))) {
                    // The axes check uses the top-level panel's layout, not that of the child's
                    // direct parent.
                    continue;     // skip the axes that are hidden using uipanel layout management

                }


                fProxies.addElement(childNodeProxy);
            }
            fProxies.addElement(fPlotBrowser.new BrowserSeparator());

        }

        // A full rebuild reports a structure change instead of per-row events.
        fireTableStructureChanged();
    }

    /**
     * This function will insert the tree item into the table model after the row
     * that precedes it in the tree.
     */
    public synchronized void addTreeItem(DefaultMutableTreeNode child,
                                         DefaultMutableTreeNode parent,
                                         int index) {
        // Finds the node whose row should sit directly above the new child, then turns that into a
        // row index.
        int insert_at_index = -1;
        DefaultMutableTreeNode lastLocalChild = null;

        Object childCO = child.getUserObject();
        Object parentCO = parent.getUserObject();
        DefaultMutableTreeNode branchNode = (DefaultMutableTreeNode) parent.getParent();
        Object branchCO = (branchNode == null ? null : branchNode.getUserObject());

        // Rows follow preorder, so the last leaf of the previous sibling's subtree is the last row
        // before the child.
        DefaultMutableTreeNode previousSibling = (DefaultMutableTreeNode) parent.getChildBefore(child);

        if (previousSibling != null) {
            // Insert after the previous sibling's last leaf, if it exists
            lastLocalChild = previousSibling.getLastLeaf();
        } else {
            lastLocalChild = parent;
            if (branchNode != null) {
                DefaultMutableTreeNode prevBranchSibling = (DefaultMutableTreeNode) branchNode.getChildBefore(parent);

                if (prevBranchSibling != null) {
                    lastLocalChild = prevBranchSibling.getLastLeaf();
                    if (lastLocalChild == lastLocalChild) {
                        lastLocalChild = parent;
                    }
                }
            }
        }

        // if the child is a hidden uipanel, return from here
        if ((childCO instanceof PlotBrowser.UIPanelProxy)
                && (fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) childCO)))
            return;
        else if ((childCO instanceof PlotBrowser.AxesProxy)
                && (parentCO instanceof PlotBrowser.UIPanelProxy)
                && (fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) parentCO)))
            return; // if the child is an axes to a hidden uipanel, return from here.
        else if ((parentCO instanceof PlotBrowser.UIPanelProxy)
                && (fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) parentCO))) {
            // from here on, we don't care whether the object is a uipanel or axes
            if (lastLocalChild == parent)
                lastLocalChild = branchNode;

            // A hidden parent panel has no row, so the child is placed as if it belonged to the
            // grandparent. That grandparent must exist here, or parent.getUserObject() throws.
            parent = branchNode;
            parentCO = parent.getUserObject();
        } else if (parentCO instanceof PlotBrowser.AxesProxy
                && branchCO != null
                && branchCO instanceof PlotBrowser.UIPanelProxy
                && (fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) branchCO))) {
            if (lastLocalChild == parent)
                lastLocalChild = branchNode;

            parent = branchNode;
            parentCO = parent.getUserObject();

        }


        if (lastLocalChild.getClass().getName().startsWith("figure")) {
            insert_at_index = 0;
        } else {
            // If the anchor node has no row, indexOf returns -1 and the insert goes to row 0.
            insert_at_index = indexOf(lastLocalChild.getUserObject()) + 1;
        }

        // A child of the figure starts a new group followed by a separator
        if (parentCO.getClass().getName().startsWith("figure")) {
            // Steps past the separator that closes the preceding group. For example, if the anchor
            // is at row 4 and its separator at row 5, the new child goes to row 6 and its own
            // separator to row 7.
            insert_at_index++;
            if (insert_at_index > fProxies.size()) {
                insert_at_index = fProxies.size();
                fProxies.addElement(childCO);
                fProxies.addElement(fPlotBrowser.new BrowserSeparator());
            } else {
                fProxies.insertElementAt(childCO, insert_at_index);
                fProxies.insertElementAt(fPlotBrowser.new BrowserSeparator(), insert_at_index + 1);
            }
            fireTableRowsInserted(insert_at_index, insert_at_index + 1);
        } else {
            // insertElementAt accepts an index equal to the size, so only a larger index needs an
            // append.
            if (insert_at_index > fProxies.size())
                fProxies.addElement(childCO);
            else
                fProxies.insertElementAt(childCO, insert_at_index);
            fireTableRowsInserted(insert_at_index, insert_at_index);
        }
    }


    /**
     * This function will remove the row holding the node's item. If that item is the only item in its group,
     * the row containing the separator will also be removed.
     */
    public synchronized void removeTreeItem(DefaultMutableTreeNode child) {
        Object childCO = child.getUserObject();
        // Removes only the first row whose object equals the child's object. An item with no row
        // is ignored.
        int index = indexOf(childCO);
        if (index != -1)
            removeElementAt(index);
    }


    // Vector-style accessors.

    /**
     * Return the item at row <index>.
     */
    public Object get(int index) {
        return fProxies.elementAt(index);
    }

    /**
     * Set the item at row <index> and fire the necessary events.
     */
    public synchronized void set(Object item, int index) {
        fProxies.setElementAt(item, index);
        fireTableRowsUpdated(index, index);
    }

    /**
     * Add an item to the end of the table.
     */
    public synchronized void addElement(Object obj) {
        fProxies.addElement(obj);
        fireTableRowsInserted(fProxies.size() - 1, fProxies.size() - 1);
    }

    /**
     * Insert an item at row <index> and fire the necessary events.
     */
    public synchronized void insertElementAt(Object item, int index) {
        fProxies.insertElementAt(item, index);
        fireTableRowsInserted(index, index);
    }

    /**
     * Remove a single item at row <index> and fire the necessary events.
     * If either the item above or below the item at row <index> is a separator,
     * remove that separator.
     */
    public synchronized void removeElementAt(int index) {
        // Out-of-range indices are ignored without an event.
        if (index < 0 || index >= fProxies.size())
            return;

        // A separator directly above a row that is alone in its group is removed with it. For
        // example, [A, sep, B, sep] with B removed at row 2 becomes [A, sep].
        if (index > 0 && (fProxies.get(index - 1) instanceof PlotBrowser.BrowserSeparator)
                && (index + 1 >= fProxies.size() || fProxies.get(index + 1) instanceof PlotBrowser.BrowserSeparator)) {
            fProxies.removeElementAt(index);
            fProxies.removeElementAt(index - 1);
            fireTableRowsDeleted(index - 1, index);

        } else if (index == 0 && fProxies.size() > 1 && (fProxies.get(1) instanceof PlotBrowser.BrowserSeparator)) {
            fProxies.removeElementAt(1);
            fProxies.removeElementAt(0);
            fireTableRowsDeleted(0, 1);

        } else {
            fProxies.removeElementAt(index);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Remove the contiguous items from <startIndex> to <endIndex>.
     */
    public synchronized void removeContiguousElements(int startIndex, int endIndex) {
        // Can't do anything if either index is out of range or the range is reversed
        if (startIndex < 0 || startIndex >= fProxies.size() ||
                endIndex < 0 || endIndex >= fProxies.size() || startIndex > endIndex) {
            return;
        }

        // If there is a separator on top or below any of the removed elements, remove it as well
        if (startIndex > 0 && (fProxies.get(startIndex - 1) instanceof PlotBrowser.BrowserSeparator))
            startIndex--;
        if (startIndex == 0 && endIndex < fProxies.size() - 2 && (fProxies.get(endIndex + 1) instanceof PlotBrowser.BrowserSeparator))
            endIndex++;

        // Removing from the end first keeps the lower indices valid.
        for (int i = endIndex; i >= startIndex; i--) {
            fProxies.removeElementAt(i);
        }

        // If the top row is a separator, remove it
        int removeEndIndex = endIndex;
        // The table must not start with a separator.
        if (fProxies.size() > 0 && (fProxies.get(0) instanceof PlotBrowser.BrowserSeparator)) {
            fProxies.removeElementAt(0);
            removeEndIndex++;
        }

        fireTableRowsDeleted(startIndex, removeEndIndex);
    }

    /**
     * Retrieve the index for an item.
     */
    public synchronized int indexOf(Object obj) {
        int objRow = -1;
        for (int i = 0; i < fProxies.size(); i++) {
            // Matching relies on each row object's equals, and separators are compared too.
            if ((fProxies.get(i)).equals(obj)) {
                objRow = i;
                break;
            }
        }
        return objRow;
    }

    /**
     * Retrieve the index for an item based on the item's chart object.
     */
    public synchronized int indexOfChartObject(Object chartObject) {
        int objRow = -1;
        for (int i = 0; i < fProxies.size(); i++) {
            Object currProxy = fProxies.get(i);
            // Separator rows have no chart object and are skipped.
            if (currProxy instanceof PlotBrowser.ChartObjectProxy) {
                if (((PlotBrowser.ChartObjectProxy) (currProxy)).getChartObject().equals(chartObject)) {
                    objRow = i;
                    break;
                }
            }
        }

        return objRow;
    }

    /**
     * Clear all items from the table.
     */
    public void clearAll() {
        // No event is fired, so callers must notify views themselves.
        fProxies.clear();
    }


    /**
     * Implement row updated property changed events on EDT.
     */
    public void fireTableRowsUpdated(final int finalFirst, final int finalLast) {
        // These overrides deliver table events on the Swing event thread. When called from another
        // thread, the event is queued and may reach listeners after later changes to the rows.
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableRowsUpdated(finalFirst, finalLast);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PlotBrowserModel.super.fireTableRowsUpdated(finalFirst, finalLast);
                }
            });
        }
    }

    /**
     * Implement row inserted property changed events on EDT.
     */
    public void fireTableRowsInserted(final int finalFirst, final int finalLast) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableRowsInserted(finalFirst, finalLast);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PlotBrowserModel.super.fireTableRowsInserted(finalFirst, finalLast);
                }
            });
        }
    }

    /**
     * Implement row deleted property changed events on EDT.
     */
    public void fireTableRowsDeleted(final int finalFirst, final int finalLast) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.fireTableRowsDeleted(finalFirst, finalLast);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PlotBrowserModel.super.fireTableRowsDeleted(finalFirst, finalLast);
                }
            });
        }
    }

    /**
     * Implement structure change property changed events on EDT.
     */
    public void fireTableStructureChanged() {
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

    /**
     * A missing class surfaces as an Error, so callers do not need to handle a checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
