package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;
import com.mathworks.page.plottool.PlotBrowser.AxesProxy;
import com.mathworks.page.plottool.PlotBrowser.ChartObjectProxy;
import com.mathworks.page.plottool.PlotBrowser.UIPanelProxy;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Table model for the plot browser with two columns, a visibility check box and the browser item.
 * Rows are chart object proxies flattened from the tree in preorder, with a BrowserSeparator row
 * after each top-level group. Table events are always raised on the event dispatch thread.
 */
public class PlotBrowserModel extends AbstractTableModel {
  private PlotBrowser fPlotBrowser;
  private Vector fProxies = new Vector(); // vector of user objects
  static Class booleanClass;
  static Class browserItemClass;

  public PlotBrowserModel(PlotBrowser pb) {
    fPlotBrowser = pb;
  }

  public int getRowCount() {
    return fProxies.size();
  }

  public int getColumnCount() {
    return 2;
  } 

  /**
   * Column 0 gives the proxy's visibility, or FALSE for non-proxy rows such as separators. Any
   * other column gives the row object itself. Rows past the end give null.
   */
  public Object getValueAt(int row, int col) {
    if (row >= fProxies.size())
      return null;

    if (col == 0) {
      Boolean returnVal = Boolean.FALSE;

      Object obj = fProxies.get(row);
      if (obj instanceof ChartObjectProxy) {
        returnVal = ((ChartObjectProxy)obj).getVisible();
      }

      return returnVal;
    }
    else {
      return fProxies.get(row);
    }
  }

  /**
   * Editing the check box leaves the list unchanged. It runs the show or hide action on that
   * single chart object.
   */
  public synchronized void setValueAt(Object value, int row, int col) {
    if (col == 0) {
      Object obj = fProxies.get(row);
      if (obj instanceof ChartObjectProxy) {
        ChartObjectProxy proxy = (ChartObjectProxy)obj;
        PlotBrowserAction action;
        if (value==Boolean.TRUE) action = fPlotBrowser.getShowAction();
        else                     action = fPlotBrowser.getHideAction();
        action.setMatlabObjects(new Object[] { proxy.getChartObject() });
        action.actionPerformed(null);
      }
    }
  }

  public boolean isCellEditable(int row, int col) {
    if (col == 1)
      return false; // the item column is not editable
    else {
      Object obj = fProxies.get(row);
      // Separator rows cannot be toggled.
      if (obj instanceof PlotBrowser.BrowserSeparator)
        return false; // don't allow value change for spacers
    }

    return true;
  }

  public Class getColumnClass(int column) {
    // Each class is looked up once and then cached in a static field.
    if (column == 0)
      return booleanClass==null ? booleanClass=forName("java.lang.Boolean") : booleanClass;
    else
      return browserItemClass==null ? browserItemClass=forName("com.mathworks.page.plottool.PlotBrowser$BrowserItem") : browserItemClass;
  }

  public String getColumnName(int column) {
    return null;
  }

  public synchronized void rebuildFromTree(DefaultTreeModel treeModel) {
    fProxies.clear();

    DefaultMutableTreeNode root = (DefaultMutableTreeNode)(treeModel.getRoot());
    Enumeration objs = root.children();
    while (objs.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)objs.nextElement();
      // Every user object must be a ChartObjectProxy, or this cast throws ClassCastException.
      ChartObjectProxy userObj = (ChartObjectProxy)node.getUserObject();

      // adds the top level uipanel or axes into the vector
      if (userObj.getHandleVisibility().equals(Boolean.TRUE)) {
        if ((userObj instanceof UIPanelProxy) && (!fPlotBrowser.isUIPanelHidden((UIPanelProxy)userObj))) {
          fProxies.addElement(userObj);
        }
        else if (userObj instanceof AxesProxy) {
          fProxies.addElement(userObj);
        }
      }

      // adds the axes or uipanel into the vector
      Enumeration descendants = node.preorderEnumeration();
      while (descendants.hasMoreElements()) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)descendants.nextElement();
        // preorderEnumeration yields the node itself first.
        if (treeNode == node)
          continue; // the first one is itself

        ChartObjectProxy proxy = (ChartObjectProxy)treeNode.getUserObject();

        if (  (proxy.getHandleVisibility().equals(Boolean.FALSE)) ||
              ((proxy instanceof UIPanelProxy) && fPlotBrowser.isUIPanelHidden((UIPanelProxy)proxy)) ||
              ((userObj instanceof UIPanelProxy) && (proxy instanceof AxesProxy) &&
                fPlotBrowser.isChildAxesHidden((UIPanelProxy)userObj))
           )
          continue; // skip hidden objects and the axes of a uipanel whose child axes are hidden

        // adds the axes or uipanel into the vector
        fProxies.addElement(proxy);
      }

      // append separator between 2 top level objects
      fProxies.addElement(fPlotBrowser.new BrowserSeparator());
    }
    // The whole list was replaced, so the structure is reported as changed rather than row by row.
    fireTableStructureChanged();
  }

  public synchronized void addTreeItem(DefaultMutableTreeNode node,
                                       DefaultMutableTreeNode anchorNode,
                                       int offset
                                      ) {

    // check props of node (object inserted), anchorNode (point of insertion), parentNode (parent of anchor point), previousNode (previous sibling of inserted node)
    Object newObj    = node.getUserObject();
    Object anchorObj = anchorNode.getUserObject();

    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)anchorNode.getParent();
    Object parentObj = (parentNode == null) ? null : parentNode.getUserObject();

    // getChildBefore requires node to already be a child of anchorNode in the tree; otherwise it
    // throws IllegalArgumentException.
    DefaultMutableTreeNode previousNode = (DefaultMutableTreeNode)(anchorNode.getChildBefore(node));

    // decide on position for the new object
    DefaultMutableTreeNode nodeToAnchorAfter = anchorNode;
    // Inserting after the last leaf of the previous sibling puts the new row after that sibling's
    // whole subtree.
    if (previousNode != null)
      nodeToAnchorAfter = previousNode.getLastLeaf();
    else if (parentNode != null) {
      // This is the sibling before anchorNode under parentNode.
      DefaultMutableTreeNode grandParentNode = (DefaultMutableTreeNode)(parentNode.getChildBefore(anchorNode));
      if (grandParentNode != null) {
        nodeToAnchorAfter = grandParentNode.getLastLeaf();
        if (nodeToAnchorAfter == nodeToAnchorAfter)
          nodeToAnchorAfter = anchorNode;
      }
    }

    // don't add this object, since it is hidden
    if (newObj instanceof UIPanelProxy) {
      // don't insert the uipanel if hidden
      if (fPlotBrowser.isUIPanelHidden((UIPanelProxy)newObj)) {
        return;     
      }
    }
    else if ((newObj instanceof AxesProxy) && (anchorObj instanceof UIPanelProxy)) {
      // don't insert the child of uipanel if hidden
      if (fPlotBrowser.isChildAxesHidden((UIPanelProxy)anchorObj)) {
       return;
      }
    }

    // reset anchorNode and nodeToAnchorAfter if it is a hidden uipanel or is under an hidden uipanel
    if (anchorObj instanceof UIPanelProxy) {
      // change the anchoring uipanel to be the parent if it is hidden
      if (fPlotBrowser.isUIPanelHidden((UIPanelProxy)anchorObj)) {
        // A hidden uipanel has no row of its own, so its parent becomes the anchor.
        if (nodeToAnchorAfter == anchorNode)  // Set the node we anchor after to be its parent if it is the same node
          nodeToAnchorAfter = (DefaultMutableTreeNode)parentNode;
        anchorNode    = (DefaultMutableTreeNode)parentNode;
      }
    }
    else if (  (anchorObj instanceof AxesProxy) && (parentObj != null) && (parentObj instanceof UIPanelProxy) &&
               (fPlotBrowser.isChildAxesHidden((UIPanelProxy)parentObj)) 
            ) 
    {
      // anchor to the parent uipanel if its child axes are hidden
      if (nodeToAnchorAfter == anchorNode)  // Set the node we anchor after to be its parent if it is the same node
        nodeToAnchorAfter = (DefaultMutableTreeNode)parentNode;
      anchorNode    = (DefaultMutableTreeNode)parentNode; 
    }
   
    // get anchor index
    anchorObj = anchorNode.getUserObject(); // must get again cuz anchorNode changed
    int index;
    if (nodeToAnchorAfter.getClass().getName().startsWith("figure")) {
      index = 0;
    }
    else {
      // indexOf returns -1 for an object that has no row, so the index becomes 0.
      index = indexOf(nodeToAnchorAfter.getUserObject());
      index++;    // index is position of anchor, so go forward one (first position that will be occupied by new object)
    }

    // Objects anchored on the figure are top-level, so they are placed one row further and
    // followed by their own separator. Two rows are reported inserted.
    if (anchorObj.getClass().getName().startsWith("figure")) {
      index++;
      // An index past the end appends instead of inserting.
      if (index > fProxies.size()) {
        index = fProxies.size();
        fProxies.addElement(newObj);
        fProxies.addElement(fPlotBrowser.new BrowserSeparator());
      }
      else {
        fProxies.insertElementAt(newObj, index);
        fProxies.insertElementAt(fPlotBrowser.new BrowserSeparator(), index + 1);  // needed for fig
      }
      fireTableRowsInserted(index, index + 1);
    }
    else {
      if (index > fProxies.size()) {
        fProxies.addElement(newObj);
      }
      else {
        fProxies.insertElementAt(newObj, index);
      }
      fireTableRowsInserted(index, index);
    }
  }

  public synchronized void removeTreeItem(DefaultMutableTreeNode removeNode) {
    // Only the first equal row is removed, along with any separator next to it. A missing object
    // changes nothing.
    int index = indexOf(removeNode.getUserObject());
    if (index != -1)
      removeElementAt(index);
  }

  public Object get(int id) {
    return fProxies.elementAt(id);
  }

  public synchronized void set(Object obj, int id) {
    fProxies.setElementAt(obj, id);
    fireTableRowsUpdated(id, id);
  }

  public synchronized void addElement(Object obj) {
    fProxies.addElement(obj); // adds to end automatically
    fireTableRowsInserted(fProxies.size() - 1, fProxies.size() - 1);
  }

  public synchronized void insertElementAt(Object obj, int id) {
    fProxies.insertElementAt(obj, id);
    fireTableRowsInserted(id, id);
  }

  public synchronized void removeElementAt(int id) {
    if ((id < 0) || (id >= fProxies.size()))
      return;

    // A row that follows a separator is removed together with that separator, so groups stay one
    // separator apart. For example, [A, sep, B, sep] with id 2 becomes [A, sep], and rows 1 to 2
    // are reported deleted.
    if (id > 0 && fProxies.get(id-1) instanceof PlotBrowser.BrowserSeparator) {
      // The higher index is removed first so that id-1 still points at the separator.
      fProxies.removeElementAt(id);
      fProxies.removeElementAt(id-1);
      fireTableRowsDeleted(id-1, id);
    }
    else if (id == 0 && fProxies.size() > 1 && fProxies.get(1) instanceof PlotBrowser.BrowserSeparator) {
      fProxies.removeElementAt(1);
      fProxies.removeElementAt(0);
      fireTableRowsDeleted(0, 1);
    }
    else {
      fProxies.removeElementAt(id);
      fireTableRowsDeleted(id, id);
    }
  }

  public synchronized void removeContiguousElements(int start, int end) {
    if ((start < 0) || (start >= fProxies.size()) ||
        (end < 0) || (end >= fProxies.size())||
        (start > end)
       )
    return;

    // adjust the limit for preserving the contraints of the separators
    if (start > 0 && fProxies.get(start-1) instanceof PlotBrowser.BrowserSeparator) {
      start--;
    }
    // A range that starts at row 0 takes the separator after it instead, unless end+1 is the final
    // row.
    if (start == 0 && end < (fProxies.size() - 2) && fProxies.get(end+1) instanceof PlotBrowser.BrowserSeparator) {
      end++;
    }

    // Removing from the end downward keeps the lower indices valid.
    for (int i = end; i >= start; i--)
      fProxies.removeElementAt(i);

    // remove a leading separator
    if (fProxies.size() > 0 && fProxies.get(0) instanceof PlotBrowser.BrowserSeparator) {
      fProxies.removeElementAt(0);
      // The deletion event is widened by one row to cover the leading separator removed above.
      end++;
    }
    fireTableRowsDeleted(start, end);
  }

  public synchronized int indexOf(Object obj) {
    int index = -1;
    for (int i = 0; i < fProxies.size(); i++) {
      if (fProxies.get(i).equals(obj)) {
        index = i;
        break;
      }
    }

    return index;
  }

  public synchronized int indexOfChartObject(Object matlabHandle) {
    int index = -1;
    for (int i = 0; i < fProxies.size(); i++) {
      Object obj = fProxies.get(i);
      if ( (obj instanceof ChartObjectProxy) &&
           (((ChartObjectProxy)obj).getChartObject().equals(matlabHandle))
          ) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * No table event is fired for this.
   */
  public void clearAll() {
    fProxies.clear();
  }

  public void fireTableRowsUpdated (final int firstRow, final int lastRow) {
    if (SwingUtilities.isEventDispatchThread())
      super.fireTableRowsUpdated(firstRow, lastRow);
    else {
      // Swing listeners must run on the event dispatch thread, so events from other threads are
      // posted there. By the time they run, the model may have changed again.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          PlotBrowserModel.super.fireTableRowsUpdated(firstRow, lastRow);
        }
      });
    }
  }

  public void fireTableRowsInserted (final int firstRow, final int lastRow) {
    if (SwingUtilities.isEventDispatchThread()) {
      super.fireTableRowsInserted(firstRow, lastRow);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // during the insertion, we don't want the selection event to be sent back to Matlab
          fPlotBrowser.setForwardEventsToMatlab(false);
          PlotBrowserModel.super.fireTableRowsInserted(firstRow, lastRow);
          // Forwarding is switched off only on this posted path, not when the event is fired
          // directly on the event dispatch thread.
          fPlotBrowser.setForwardEventsToMatlab(true);
        }
      });
    }
  }

  public void fireTableRowsDeleted (final int firstRow, final int lastRow) {
    if (SwingUtilities.isEventDispatchThread())
      super.fireTableRowsDeleted(firstRow, lastRow);
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          PlotBrowserModel.super.fireTableRowsDeleted(firstRow, lastRow);
        }
      });
    }
  }

  public void fireTableStructureChanged() {
    if (SwingUtilities.isEventDispatchThread())
      super.fireTableStructureChanged();
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          PlotBrowserModel.super.fireTableStructureChanged();
        }
      });
    }
  }

  // Eliminates "throws ClassNotFoundException":
  static Class forName(String name) {
    // The checked exception is rethrown as an Error so callers need no throws clause.
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // even if this was thrown, we can't handle it here
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
                    
}
