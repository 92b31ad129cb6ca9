/*
 * Table model for the plot browser, backed by one synchronized Vector of chart-object proxies and
 * separator rows and shown as two columns: a visibility checkbox and the item itself.
 * rebuildFromTree flattens a tree model into groups, each ended by a separator. addTreeItem,
 * removeTreeItem and the element methods keep the list in step with single tree changes and apply
 * the same hiding rules for UI panels and their child axes. Checkbox edits are not stored here but
 * routed through the browser's show or hide action. Every fire method delivers its event on the
 * Swing event thread, posting it with invokeLater when called from another thread.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PlotBrowserModel extends AbstractTableModel
{
    private PlotBrowser fPlotBrowser;
    /**
     * Holds ChartObjectProxy and BrowserSeparator entries in display order; it is guarded by the
     * model's monitor through its synchronized methods.
     */
    private Vector fProxies;
    /**
     * When false, fireTableRowsInserted does nothing. This silences insert events from addElement,
     * insertElementAt and addTreeItem, but not structure, update or delete events.
     */
    private boolean fDoFireTableRowsInserted;
    
    
    public PlotBrowserModel(PlotBrowser browser)
    {
        super();
        
        fProxies = new Vector();
        fDoFireTableRowsInserted = true;
        
        fPlotBrowser = browser;
    }
    
    public boolean isFireImplicitTableRowsInsertedEvent()
    {
        return fDoFireTableRowsInserted;
    }
    
    public void setFireImplicitTableRowsInsertedEvent(boolean flag)
    {
        fDoFireTableRowsInserted = flag;
    }
    
    public synchronized int getRowCount()
    {
        return fProxies.size();
    }
    
    public int getColumnCount()
    {
        return 2;
    }
    
    public synchronized Object getValueAt(int row, int column)
    {
        // A stale row index past the end yields null instead of an exception; setValueAt and
        // isCellEditable do not have this guard.
        if (row >= fProxies.size())
        {
            return null;
        }
        // Column 0 shows the proxy's visibility, and separators show false; every other column
        // returns the list entry itself.
        if (column == 0)
        {
            Boolean retVal = Boolean.FALSE;
            Object obj = fProxies.get(row);
            if (obj instanceof ChartObjectProxyFactory.ChartObjectProxy)
            {
                ChartObjectProxyFactory.ChartObjectProxy proxy = (ChartObjectProxyFactory.ChartObjectProxy) obj;
                retVal = proxy.getVisible();
            }
            return retVal;
        }
        return fProxies.get(row);
    }
    
    public synchronized void setValueAt(Object value, int row, int column)
    {
        // Only the checkbox column is editable, and the new value is not written into the list.
        // Instead, the chart object is handed to the browser's show action (for Boolean.TRUE) or
        // hide action (otherwise), and the row changes once the visibility the proxy reports
        // changes.
        if (column == 0)
        {
            Object obj = fProxies.get(row);
            if (obj instanceof ChartObjectProxyFactory.ChartObjectProxy)
            {
                ChartObjectProxyFactory.ChartObjectProxy proxy = (ChartObjectProxyFactory.ChartObjectProxy) obj;
                PlotBrowserAction action;
                // Compared by reference, so only the cached Boolean.TRUE instance selects the show
                // action.
                if (value == Boolean.TRUE)
                {
                    action = fPlotBrowser.getShowAction();
                }
                else
                {
                    action = fPlotBrowser.getHideAction();
                }
                Object[] objs = new Object[] { proxy.getChartObject() };
                action.setMatlabObjects(objs);
                action.actionPerformed(null);
            }
        }
    }
    
    /**
     * Only the checkbox column of real items is editable. An out-of-range row throws from
     * Vector.get.
     */
    public synchronized boolean isCellEditable(int row, int column)
    {
        if (column == 1)
        {
            return false;
        }
        if (fProxies.get(row) instanceof PlotBrowser.BrowserSeparator)
        {
            return false;
        }
        return true;
    }
    
    public Class getColumnClass(int column)
    {
        if (column == 0)
        {
            // Boolean as the column class lets a JTable use its default checkbox renderer and
            // editor for column 0.
            return Boolean.class;
        }
        return PlotBrowser.BrowserItem.class;
    }
    
    public String getColumnName(int column)
    {
        // Null means no header text for either column.
        return null;
    }
    
    /**
     * Each child of the tree root starts a group. Its proxy is listed only if its handle is
     * visible and it is an axes or a UI panel that is not hidden. Its descendants follow in
     * preorder, and a separator closes the group. Example: root children A1 (with child L1) and A2
     * give [A1, L1, sep, A2, sep].
     */
    public synchronized void rebuildFromTree(DefaultTreeModel treeModel)
    {
        fProxies.clear();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootChildren = rootNode.children();
        while (rootChildren.hasMoreElements())
        {
            DefaultMutableTreeNode figureNode = (DefaultMutableTreeNode) rootChildren.nextElement();
            ChartObjectProxyFactory.ChartObjectProxy rootProxy = (ChartObjectProxyFactory.ChartObjectProxy) figureNode.getUserObject();
            if (rootProxy.getHandleVisibility().equals(Boolean.TRUE))
            {
                if (rootProxy instanceof PlotBrowser.UIPanelProxy && !fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) rootProxy))
                {
                    fProxies.addElement(rootProxy);
                }
                else if (rootProxy instanceof PlotBrowser.AxesProxy)
                {
                    fProxies.addElement(rootProxy);
                }
            }
            
            // The preorder walk still visits the descendants of a skipped hidden panel, so its
            // visible children are listed inside this group.
            for (Enumeration figureChildren = figureNode.preorderEnumeration(); 
                figureChildren.hasMoreElements(); )
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) figureChildren.nextElement();
                // We don't want to add the parent twice.
                if (child == figureNode) {
                    continue;
                }
                ChartObjectProxyFactory.ChartObjectProxy childProxy = (ChartObjectProxyFactory.ChartObjectProxy) child.getUserObject();
                if (childProxy.getHandleVisibility().equals(Boolean.FALSE))
                {
                    continue;
                }
                if (childProxy instanceof PlotBrowser.UIPanelProxy
                        && fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) childProxy))
                {
                    continue;
                }
                // Axes are dropped only when the group's root panel hides child axes; the panel
                // that is their direct parent is not checked here.
                if (rootProxy instanceof PlotBrowser.UIPanelProxy
                        && childProxy instanceof PlotBrowser.AxesProxy
                        && fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) rootProxy))
                {
                    continue;
                }
                fProxies.addElement(childProxy);
            }
            fProxies.addElement(fPlotBrowser.new BrowserSeparator());
        }
        // The whole list has been replaced, so a structure-changed event is fired, and it is not
        // affected by the insert-event flag.
        this.fireTableStructureChanged();
    }
    
    /**
     * childNode must already be a child of parentNode, or getChildBefore throws
     * IllegalArgumentException. The new row goes after the last leaf of the previous sibling, so
     * it lands below that sibling's whole subtree. If there is no earlier sibling, it goes
     * directly after the parent's row.
     */
    public synchronized void addTreeItem(DefaultMutableTreeNode childNode, 
                                         DefaultMutableTreeNode parentNode,
                                         int pos)
    {
        Object child = childNode.getUserObject();
        Object parent = parentNode.getUserObject();
        DefaultMutableTreeNode parentTreeParent = (DefaultMutableTreeNode) parentNode.getParent();
        Object parentsParent = (parentTreeParent == null) ? null : parentTreeParent.getUserObject();
        DefaultMutableTreeNode parentSibling = (DefaultMutableTreeNode) parentNode.getChildBefore(childNode);
        DefaultMutableTreeNode realInsertionPoint;
        if (parentSibling != null)
        {
            realInsertionPoint = parentSibling.getLastLeaf();
        }
        else
        {
            realInsertionPoint = parentNode;
            if (parentTreeParent != null)
            {
                parentSibling = (DefaultMutableTreeNode) parentTreeParent.getChildBefore(parentNode);
                if (parentSibling != null)
                {
                    realInsertionPoint = parentSibling.getLastLeaf();
                    if (realInsertionPoint == realInsertionPoint)
                    {
                        realInsertionPoint = parentNode;
                    }
                }
            }
        }
        // These two checks skip the insert under the same hiding rules rebuildFromTree uses, so
        // the list never shows a row a rebuild would leave out.
        if (child instanceof PlotBrowser.UIPanelProxy
                && fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) child))
        {
            return;
        }
        if (child instanceof PlotBrowser.AxesProxy
                && parent instanceof PlotBrowser.UIPanelProxy
                && fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) parent))
        {
            return;
        }
        // A hidden panel, or axes whose panel hides child axes, has no row of its own. The
        // grandparent becomes the anchor, both as the parent and as the insertion point if that
        // was the parent.
        if (parent instanceof PlotBrowser.UIPanelProxy
                && fPlotBrowser.isUIPanelHidden((PlotBrowser.UIPanelProxy) parent))
        {
            if (realInsertionPoint == parentNode)
            {
                realInsertionPoint = parentTreeParent;
            }
            parentNode = parentTreeParent;
        }
        else if (parent instanceof PlotBrowser.AxesProxy
                && parentsParent != null
                && parentsParent instanceof PlotBrowser.UIPanelProxy
                && fPlotBrowser.isChildAxesHidden((PlotBrowser.UIPanelProxy) parentsParent))
        {
            if (realInsertionPoint == parentNode)
            {
                realInsertionPoint = parentTreeParent;
            }
            parentNode = parentTreeParent;
        }
        
        parent = parentNode.getUserObject();
        int insertIndex;
        if (realInsertionPoint.getClass().getName().startsWith("figure")) //$NON-NLS-1$
        {
            // We are inserting as the first child of a figure.
            insertIndex = 0;
        }
        else
        {
            // Inserts just after the anchor's row. If the anchor is not in the list, indexOf
            // returns -1 and the row goes to index 0.
            insertIndex = indexOf(realInsertionPoint.getUserObject()) + 1;
        }
        
        // A direct child of a figure starts a new group and so gets its own trailing separator.
        // Example: with [A1, L1, sep] and L1 as the anchor, insertIndex goes from 2 to 3, giving
        // [A1, L1, sep, X, sep] and an insert event for rows 3 to 4.
        if (parent.getClass().getName().startsWith("figure")) //$NON-NLS-1$
        {
            // Adding a direct child of a figure... There should be a separator too.
            insertIndex += 1;
            if (insertIndex > fProxies.size())
            {
                insertIndex = fProxies.size();
                fProxies.addElement(child);
                fProxies.addElement(fPlotBrowser.new BrowserSeparator());
            }
            else
            {
                fProxies.insertElementAt(child, insertIndex);
                fProxies.insertElementAt(fPlotBrowser.new BrowserSeparator(), insertIndex + 1);
            }
            this.fireTableRowsInserted(insertIndex, insertIndex + 1);
        }
        else
        {
            // An index past the end is turned into an append. Here the event still reports the
            // unclamped index.
            if (insertIndex > fProxies.size())
            {
                fProxies.addElement(child);
            }
            else
            {
                fProxies.insertElementAt(child, insertIndex);
            }
            this.fireTableRowsInserted(insertIndex, insertIndex);
        }
    }
    
    /**
     * Removes only the row whose entry equals the node's user object; descendants' rows stay. A
     * lone item also takes an adjacent separator with it through removeElementAt. An object that
     * is not found is ignored.
     */
    public synchronized void removeTreeItem(DefaultMutableTreeNode childNode)
    {
        int index = this.indexOf(childNode.getUserObject());
        if (index != -1)
        {
            this.removeElementAt(index);
        }
    }
    
    public synchronized Object get(int row)
    {
        return fProxies.elementAt(row);
    }
    
    public synchronized void set(Object obj, int row)
    {
        fProxies.setElementAt(obj, row);
        // Fired after the change so that listeners reading the row see the new entry.
        this.fireTableRowsUpdated(row, row);
    }
    
    public synchronized void addElement(Object obj)
    {
        fProxies.addElement(obj);
        // Reports the appended row as the new last index, unless insert events are switched off.
        this.fireTableRowsInserted(fProxies.size() - 1, fProxies.size() - 1);
    }
    
    public synchronized void insertElementAt(Object obj, int row)
    {
        fProxies.insertElementAt(obj, row);
        this.fireTableRowsInserted(row, row);
    }
    
    /**
     * Removing a row alone in its group also removes an adjacent separator: the one just above it,
     * or for row 0 the one just below it. Example: with [A, sep, B], removing row 2 deletes rows
     * 1..2 and leaves [A]. Out-of-range rows are ignored.
     */
    public synchronized void removeElementAt(int row)
    {
        if (row < 0 || row >= fProxies.size())
        {
            return;
        }
        if (row > 0 && fProxies.get(row - 1) instanceof PlotBrowser.BrowserSeparator
                && (row + 1 >= fProxies.size() || fProxies.get(row + 1) instanceof PlotBrowser.BrowserSeparator))
        {
            fProxies.removeElementAt(row);
            fProxies.removeElementAt(row - 1);
            this.fireTableRowsDeleted(row - 1, row);
        }
        else if (row == 0
                && fProxies.size() > 1
                && fProxies.get(1) instanceof PlotBrowser.BrowserSeparator)
        {
            fProxies.removeElementAt(1);
            fProxies.removeElementAt(0);
            this.fireTableRowsDeleted(0, 1);
        }
        else
        {
            fProxies.removeElementAt(row);
            this.fireTableRowsDeleted(row, row);
        }
    }
    
    /**
     * Widens the range to take the separator just above it. If the range starts at row 0, it
     * instead takes the separator just after it. Example: [A, sep, B, C, sep, D] with rows 2 to 3
     * removes rows 1 to 3 and leaves [A, sep, D]. Invalid or reversed ranges are ignored.
     */
    public synchronized void removeContiguousElements(int firstRow, int lastRow)
    {
        if (firstRow < 0 || firstRow >= fProxies.size()
                || lastRow < 0 || lastRow >= fProxies.size()
                || firstRow > lastRow)
        {
            return;
        }
        if (firstRow > 0 && fProxies.get(firstRow - 1) instanceof PlotBrowser.BrowserSeparator)
        {
            firstRow -= 1;
        }
        if (firstRow == 0
                && lastRow < fProxies.size() - 2
                && fProxies.get(lastRow + 1) instanceof PlotBrowser.BrowserSeparator)
        {
            lastRow += 1;
        }
        // Removing from the highest index down keeps the lower indices valid while the loop runs.
        for (int row = lastRow; row >= firstRow; row--)
        {
            fProxies.removeElementAt(row);
        }
        // If a separator is left at the top, it is dropped as well, and the reported range grows
        // by one.
        if (fProxies.size() > 0 && fProxies.get(0) instanceof PlotBrowser.BrowserSeparator)
        {
            fProxies.removeElementAt(0);
            lastRow += 1;
        }
        this.fireTableRowsDeleted(firstRow, lastRow);
    }
    
    /**
     * Linear scan that returns the first index whose entry equals obj by its equals method, or -1
     * if none does.
     */
    public synchronized int indexOf(Object obj)
    {
        int retVal = -1;
        for (int i = 0; i < fProxies.size(); i++)
        {
            if (fProxies.get(i).equals(obj))
            {
                retVal = i;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Skips separators and compares each proxy's underlying chart object, so a row can be found
     * from the MATLAB object without knowing its proxy.
     */
    public synchronized int indexOfChartObject(Object chartObj)
    {
        int retVal = -1;
        for (int i = 0; i < fProxies.size(); i++)
        {
            Object obj = fProxies.get(i);
            if (obj instanceof ChartObjectProxyFactory.ChartObjectProxy)
            {
                ChartObjectProxyFactory.ChartObjectProxy proxy = (ChartObjectProxyFactory.ChartObjectProxy) obj;
                if (proxy.getChartObject().equals(chartObj))
                {
                    retVal = i;
                    break;
                }
            }
        }
        return retVal;
    }
    
    public synchronized void clearAll()
    {
        // Fires no table event, so views stay stale until something else fires one, for example
        // rebuildFromTree.
        fProxies.clear();
    }
    
    public void fireTableRowsUpdated(final int firstRow, final int lastRow)
    {
        // Swing listeners expect events on the event dispatch thread. From another thread the
        // event is posted, so it can arrive after later list changes have already been made.
        if (SwingUtilities.isEventDispatchThread())
        {
            super.fireTableRowsUpdated(firstRow, lastRow);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    PlotBrowserModel.super.fireTableRowsUpdated(firstRow, lastRow);
                }
            });
        }
    }
    
    public void fireTableRowsInserted(final int firstRow, final int lastRow)
    {
        // The flag is read when this method is called, not when a posted event is later delivered.
        if (fDoFireTableRowsInserted)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                super.fireTableRowsInserted(firstRow, lastRow);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        PlotBrowserModel.super.fireTableRowsInserted(firstRow, lastRow);
                    }
                });
            }
        }
    }
    
    public void fireTableRowsDeleted(final int firstRow, final int lastRow)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            super.fireTableRowsDeleted(firstRow, lastRow);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    PlotBrowserModel.super.fireTableRowsDeleted(firstRow, lastRow);
                }
            });
        }
    }
    
    public void fireTableStructureChanged()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            super.fireTableStructureChanged();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    PlotBrowserModel.super.fireTableStructureChanged();
                }
            });
        }
    }
}
