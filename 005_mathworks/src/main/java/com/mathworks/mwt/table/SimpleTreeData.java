package com.mathworks.mwt.table;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.ObjBuffer;

/**
 * <p>Description: Simple 'flat' implementation of a tree data model.
 * All nodes exist within a single table dimension.</p>
 */
public class SimpleTreeData extends TreeData {

  /**
   * Nodes in table row order. Entry i is the node shown in row i of the table data, so every
   * insert or delete here must be matched by an addRows or removeRows call.
   */
  private ObjBuffer fVisibleItems = null;
  /**
   * Root nodes only. Children are held by their parent TreeNode.
   */
  private ObjBuffer fItems = null;
  /**
   * Id-to-node map for every registered node, visible or not. An id missing from it is treated as
   * "no such item".
   */
  private IntHashtable fItemLookup = null;

  public SimpleTreeData(Table table) {
    super(table);
    fVisibleItems = new ObjBuffer();
    fItems = new ObjBuffer();
    fItemLookup = new IntHashtable();
  }

  /**
   * Returns the maximum depth of the tree represented by this model.
   * This will be used to determine the size of the indentation mark.
   * @return an <code>int</code> value
   */
  public int getMaxDepth() {
    // Only nodes currently in the table are counted. An empty table gives 0.
    int theDepth = 0;
    synchronized (fVisibleItems) {
      TreeNode theNode = null;
      for (int i = 0; i < fVisibleItems.length(); i++) {
        theNode = (TreeNode) fVisibleItems.getAt(i);
        if (theNode.getDepth() > theDepth) {
          theDepth = theNode.getDepth();
        }
      }
    }
    return theDepth;
  }

  /**
   * <p>Get the depth value for the specified item.</p>
   *
   * @param item Identifier of item.
   *
   * @return an <code>int</code> value
   */
  public int getDepth(int item) {
    TreeNode theNode = getNode(item);
    int theDepth = (theNode != null ? theNode.getDepth() : 0);
    return theDepth;
  }

  /**
   * <p>Is the specified item expanded?</p>
   *
   * @param item Identifier of item.
   * @return a <code>boolean</code> value
   */
  public boolean isExpanded(int item) {
    TreeNode theNode = getNode(item);
    boolean isExpanded = theNode != null ? theNode.isExpanded() : false;
    return isExpanded;
  }

  /**
   * <p>Is the specified item a branch?</p>
   *
   * @param item an <code>int</code> value
   * @return a <code>boolean</code> value
   */
  public boolean isBranch(int item) {
    TreeNode theNode = getNode(item);
    boolean isBranch = theNode != null ? theNode.isBranch() : false;
    return isBranch;
  }

  /**
   * <p>Set the type of the specified item to be a branch (can be
   * expanded) or a terminal node.</p>
   *
   * @param item     an <code>int</code> value
   * @param isBranch a <code>boolean</code> value
   */
  public void setBranch(int item, boolean isBranch) {
    TreeNode theNode = getNode(item);
    if (theNode != null && theNode.isBranch() != isBranch) {
      // The children are removed while the node is still a branch, before its type changes.
      if (!isBranch) {
        // If removing the branch, children should be removed first.
        removeChildren(item);
      }
      theNode.setIsBranch(isBranch);
    }
  }

  /**
   * <p>Does the specified item have children? Always <code>false</code>
   * for items which are not branches.</p>
   *
   * @param item an <code>int</code> value
   * @return a <code>boolean</code> value
   */
  public boolean hasChildren(int item) {
    TreeNode theNode = getNode(item);
    boolean hasChildren = false;
    if (theNode != null && theNode.isBranch()) {
      hasChildren = theNode.getChildren().length() > 0;
    }
    return hasChildren;
  }

  /**
   * <p>Get the parent item which is associated with the specified
   * item. Returns -1 if the item does not exist or has no parent.</p>
   *
   * @param item an <code>int</code> value
   * @return an <code>int</code> value
   */
  public int getParent(int item) {
    TreeNode theNode = getNode(item);
    TreeNode theParentNode = theNode != null? theNode.getParent() : null;
    int theParent = theParentNode != null ? theParentNode.getId() : -1;
    return theParent;
  }

  /**
   * <p>Get the next item with the same parent, i.e. a sibling of the
   * specified item. Will return -1 if no more siblings exist
   * or the specified item does not exist.</p>
   *
   * @param item an <code>int</code> value
   * @return an <code>int</code> value
   */
  public int getNextSibling(int item) {
    int theNextSibling = -1;
    TreeNode theNode = getNode(item);
    if (theNode != null) {
      TreeNode theParent = theNode.getParent();
      ObjBuffer theParentChildren = null;
      if (theParent != null) {
        theParentChildren = theParent.getChildren();
      } else {
        theParentChildren = fItems;
      }
      // The scan stops one short of the end. So the last child, a node not found in the list, or
      // an only child all give -1.
      if (theParentChildren.length() > 1) {
        int i = 0;
        while (i < theParentChildren.length() - 1) {
          if (theNode == theParentChildren.getAt(i)) {
            break;
          }
          i++;
        }
        if (i == theParentChildren.length() - 1) {
          theNextSibling = -1;
        } else {
          theNextSibling = ((TreeNode) theParentChildren.getAt(i + 1)).getId();
        }
      }
    }
    return theNextSibling;
  }

  /**
   * <p>Get an array of identifiers for items which are children of
   * the specified item.</p>
   *
   * @param item an <code>int</code> value
   * @return an <code>int[]</code> value
   */
  public int[] getChildren(int item) {
    TreeNode theNode = getNode(item);
    int[] theChildrenId = null;
    if (theNode != null) {
      theChildrenId = new int[theNode.getChildren().length()];
      for (int i = 0; i < theChildrenId.length; i++) {
        TreeNode child = (TreeNode) theNode.getChildren().getAt(i);
        if (child != null) {
          theChildrenId[i] = child.getId();
        } else {
          theChildrenId[i] = -1;
        }
      }
    } else if (item == -1) {
      theChildrenId = new int[fItems.length()];
      for (int i = 0; i < theChildrenId.length; i++) {
        TreeNode child = (TreeNode) fItems.getAt(i);
        if (child != null) {
          theChildrenId[i] = child.getId();
        } else {
          theChildrenId[i] = -1;
        }
      }
    } else {
      theChildrenId = new int[0];
    }
    return theChildrenId;
  }

  /**
   * <p>Returns the data associated with an item (root or child). This
   * data will be used by the cell editor/renderer for displaying in
   * the appropriate column.</p>
   *
   * @param item an <code>int</code> value
   * @return an <code>Object</code> value
   */
  public Object getItem(int item) {
    Object theValue = null;
    TreeNode theNode = (TreeNode) fItemLookup.get(item);
    if (theNode != null) {
      theValue = theNode.getData();
    }
    return theValue;
  }

  /**
   * <p>Return the value of the associated item (root or child) for the
   * specified column.</p>
   *
   * @param item an <code>int</code> value
   * @param column an <code>int</code> value
   * @return an <code>Object</code> value
   */
  public Object getItem(int item, int column) {
    Object theValue = null;
    TreeNode theNode = (TreeNode) fItemLookup.get(item);
    if (theNode != null) {
      // Object[] data holds one value per column. Any other data belongs to column 0 only.
      if (theNode.getData() instanceof Object[]) {
        Object[] theObjectArray = (Object[]) theNode.getData();
        if (column >= 0 && column < theObjectArray.length) {
          theValue = theObjectArray[column];
        }
      } else {
        // If a normal object type, the data belongs to column 0 only.
        if (column == 0) {
          theValue = theNode.getData();
        }
      }
    }
    return theValue;
  }

  /**
   * <p>Set the value of the associated item (root or child).</p>
   *
   * @param item an <code>int</code> value
   * @param value an <code>Object</code> value
   */
  public void setItem(int item, Object value) {
    TreeNode theNode = (TreeNode) fItemLookup.get(item);
    if (theNode != null) {
      theNode.setData(value);
      // -2 means the node has no row because an ancestor is collapsed. In that case only the
      // node's own data changes.
      int theIndex = getIndex(theNode);
      TableData theTableData = getTable().getData();
      if (theIndex != -2 && theTableData != null) {
        if (value instanceof Object[]) {
          Object[] theArray = (Object[]) value;
          for (int i = 0; i < theArray.length;
               i++) {
            // Array entries past the table width are kept in the node but are not shown.
            if (i >= theTableData.getWidth()) {
              break;
            }
            theTableData.setData(theIndex, i, theArray[i]);
          }
        } else {
          theTableData.setData(theIndex, 0, value);
        }
      }
    }
  }

  /**
   * <p>Set the value of the associated item (root or child) for the
   * specified column.</p>
   *
   * @param item an <code>int</code> value
   * @param column an <code>int</code> value
   * @param value an <code>Object</code> value
   */
  public void setItem(int item, int column, Object value) {
    TreeNode theNode = (TreeNode) fItemLookup.get(item);
    if (theNode != null) {
      if (theNode.getData() instanceof Object[]) {
        Object[] theObjectArray = (Object[]) theNode.getData();
        if (column >= 0 && column < theObjectArray.length) {
          // Writes into the node's own array in place, so the node and the table stay in step.
          theObjectArray[column] = value;
        }
      } else {
        if (column == 0) {
          theNode.setData(value);
        }
      }
      int theIndex = getIndex(theNode);
      TableData theTableData = getTable().getData();
      if (theIndex != -2 && theTableData != null) {
        theTableData.setData(theIndex, column, value);
      }
    }
  }

  /**
   * <p>Insert a new item either at the root level, or as a child of an existing
   * node. The index specifies where to insert the new node in the tree.</p>
   *
   * @param item     an <code>int</code> value
   * @param index    an <code>int</code> value
   * @param data     an <code>Object</code> value
   * @param isBranch a <code>boolean</code> value
   * @return an <code>int</code> value
   */
  public int insertItem(int item, int index, Object data,
                        boolean isBranch) {
    // An unknown id, -1 included, gives a null parent, so the new node becomes a root.
    TreeNode theParentNode = getNode(item);
    TreeNode theNewNode = new TreeNode(getUniqueId(), theParentNode, data,
                                       isBranch);
    ObjBuffer theChildren = null;
    if (theParentNode != null) {
      theChildren = theParentNode.getChildren();
    } else {
      theChildren = fItems;
    }
    if (index == -1) {
      // Last node.
      index = theChildren.length();
    }

    theChildren.insert(index, theNewNode);
    fItemLookup.put(theNewNode.getId(), theNewNode);

    // The new row goes right after the previous sibling's last visible descendant, after the
    // parent's row, or at row 0 for the first root.
    if (isNodeVisible(theNewNode)) {
      // Update the table.
      if (index == 0 && theParentNode == null) {
        insertIntoTable(0, theNewNode);
      } else if (index == 0) {
        insertIntoTable(getIndex(theParentNode) + 1, theNewNode);
      } else {
        // Insert after the previous sibling.
        TreeNode child = (TreeNode) theChildren.getAt(index - 1);
        if (child.isBranch() && child.isExpanded()) {
          // If the previous sibling is expanded, insert after its last
          // visible descendant.
          TreeNode[] visibleChildren = getVisibleDescendants(child);
          if (visibleChildren.length > 0) {
            child = visibleChildren[visibleChildren.length - 1];
          }
        }
        insertIntoTable(getIndex(child) + 1, theNewNode);
      }
    } else {
      // If node is being added to a parent node and the parent node is
      // visible, we need to update the bullet icons if the parent no
      // longer/now has children.
      boolean parentIsVisible = item != -1 && isNodeVisible(theParentNode);
      // The new node is hidden under a collapsed but visible parent. The parent's expander icon
      // may need repainting.
      if (parentIsVisible) {
        getTable().repaint();
      }
    }

    return theNewNode.getId();
  }

  /**
   * <p>Remove all children of the specified root, but do not remove the
   * root.</p>
   *
   * @param item an <code>int</code> value
   */
  public void removeChildren(int item) {
    // The ids are taken into a fresh array first, so removing items doesn't upset the loop.
    int[] theChildren = getChildren(item);
    for (int i = 0; i < theChildren.length; i++) {
      removeItem(theChildren[i]);
    }
  }

  /**
   * Private helper method for recursively removing all the children from a
   * node.
   */
  private void removeNodeChildren(TreeNode theNode) {
    ObjBuffer theChildren = theNode.getChildren();
    // The length is read before any deletion. Only expanded branches are walked into.
    int j = theChildren.length();
    for (int i = 0; i < j; i++) {
      TreeNode child = (TreeNode) theChildren.getAt(i);
      if (child != null && child.isBranch() && child.isExpanded()) {
        removeNodeChildren(child);
      }
    }
    theChildren.delete(0, j);
  }

  /**
   * <p>Remove all items from the tree. Update any table information.</p>
   */
  public void removeAllItems() {
    synchronized (fVisibleItems) {
      for (int i = 0; i < fVisibleItems.length(); i++) {
        removeNodeChildren((TreeNode) fVisibleItems.getAt(i));
      }
      fVisibleItems.delete(0, fVisibleItems.length());
    }
    fItems.delete(0, fItems.length());
    fItemLookup.clear();

    // Table rows and node buffers stay in step, with zero rows.
    getTable().getData().setHeight(0);
  }

  /**
   * <p>Remove the specified item (root or child). If a root is being
   * removed, it will not affect any remaining roots.</p>
   *
   * @param item an <code>int</code> value
   */
  public void removeItem(int item) {
    TreeNode theNode = getNode(item);
    if (theNode != null) {
      if (isNodeVisible(theNode)) {
        // Remove all expanded descendants from the table and unregister them.
        removeDescendantsFromTable(theNode, true);
        int theIndex = getIndex(theNode);
        // Remove the node itself from the table.
        removeFromTable(theIndex, theIndex + 1, true);
      }
      removeDescendantIds(theNode);
      if (fItemLookup.containsKey(item)) {
        fItemLookup.remove(item);
      }
      ObjBuffer theChildren = null;
      if (theNode.getParent() != null) {
        theChildren = theNode.getParent().getChildren();
      } else {
        theChildren = fItems;
      }
      // Sibling lists are searched by identity, not equals.
      int i = 0;
      while (i < theChildren.length()) {
        if (theChildren.getAt(i) == theNode) {
          break;
        }
        i++;
      }
      if (i < theChildren.length()) {
        theChildren.delete(i, i + 1);
      }
    }
  }

  private void removeDescendantIds(TreeNode theNode) {
    if (theNode.isBranch()) {
      for (int i = 0; i < theNode.getChildren().length(); i++) {
        TreeNode child = (TreeNode) theNode.getChildren().getAt(i);
        if (child != null) {
          fItemLookup.remove(child.getId());
          removeDescendantIds(child);
        }
      }
    }
  }

  /**
   * <p>Expand the specified item - show all children beneath
   * this parent.</p>
   *
   * @param item an <code>int</code> value
   */
  public void expandItem(int item) {
    TreeNode theNode = getNode(item);
    if (theNode != null && theNode.isBranch()) {
      if (!theNode.isExpanded()) {
        // Only add descendants to the table if this node is visible.
        if (isNodeVisible(theNode)) {
          // getVisibleDescendants ignores this node's own flag, so the rows can be inserted before
          // the node is marked expanded.
          insertDescendantsIntoTable(theNode);
        }
        theNode.setExpanded(true);
      }
    }
  }

  /**
   * <p>Collapse the specified item - remove all children beneath
   * this parent. Descendants are only removed from the table if the
   * specified node is visible.</p>
   *
   * @param item an <code>int</code> value
   */
  public void collapseItem(int item) {
    TreeNode theNode = getNode(item);
    if (theNode != null && theNode.isBranch()) {
      if (theNode.isExpanded()) {
        // Only remove descendants if this node is visible.
        if (isNodeVisible(theNode)) {
          // Tell the node that its about to be collapsed before the visible
          // descendants are calculated.
          theNode.setIsCollapsing(true);
          // This must happen before setExpanded(false). removeDescendantsFromTable does nothing
          // for a node that is not expanded.
          removeDescendantsFromTable(theNode);
          theNode.setIsCollapsing(false);
        }
        theNode.setExpanded(false);
      }
    }
  }

  /**
   * <p>Return the associated identifier number for the specified
   * row. A unique number, which is associated with the item and
   * can be passed to the <code>getItem()</code> method.</p>
   *
   * @param index an <code>int</code> value
   * @return an <code>int</code> value
   */
  public int getItemId(int index) {
    int theId = -1;
    // A row outside the table gives -1.
    TreeNode theNode = getVisibleNode(index);
    if (theNode != null) {
      theId = theNode.getId();
    }
    return theId;
  }

  /**
   * <p>Return the visible row index of the specified item, or
   * <code>-2</code> if it is not in the table.</p>
   *
   * @param item an <code>int</code> value
   * @return an <code>int</code> value
   */
  public int getItemIndex(int item) {
    return getIndex(getNode(item));
  }

  /**
   * <p>Is the specified item (root or child) visible? Basically
   * will get the parent, and if the parent is collapsed or is
   * being collapsed then the item will be invisible.</p>
   *
   * @param item an <code>int</code> value
   * @return a <code>boolean</code> value
   */
  public boolean isItemVisible(int item) {
    TreeNode theNode = getNode(item);
    boolean isVisible = false;
    if (theNode != null && isNodeVisible(theNode)) {
      // Walks up the ancestors and stops at the first one that is collapsed or collapsing. The
      // item counts as visible only if the walk ran past the top-level node.
      while (true) {
        theNode = theNode.getParent();
        if (theNode == null || !theNode.isExpanded()
            || theNode.isCollapsing()) {
          break;
        }
      }
      if (theNode == null || (theNode.isExpanded() && !theNode.isCollapsing())) {
        isVisible = true;
      }
    }
    return isVisible;
  }

  /**
   * <p>Utility method to get an index (row) for a given node.</p>
   *
   * @param node - the node to look up.
   * @return   Node's row index if it can be found, or <code>-2</code> if
   *             node cannot be found/is invalid.
   */
  private int getIndex(TreeNode node) {
    // -2 is used for "not in the table", distinct from -1, which callers use as the root id. This
    // is a linear scan over the visible rows.
    int index = -2;
    if (node != null) {
      int i = 0;
      synchronized (fVisibleItems) {
        while (i < fVisibleItems.length()) {
          if (node == fVisibleItems.getAt(i)) {
            break;
          }
          i++;
        }
        if (i < fVisibleItems.length()) {
          index = i;
        }
      }
    }
    return index;
  }

  /**
   * The visible descendants are the children of the node plus, recursively,
   * the visible descendants of each child which is an expanded branch.
   * @param node a <code>TreeNode</code> value
   * @return an <code>TreeNode[]</code> value
   */
  private TreeNode[] getVisibleDescendants(TreeNode node) {
    ObjBuffer theVisibleDescendants = new ObjBuffer();
    // Pre-order collection, the same order the rows have in the table below the node.
    getVisibleDescendantsHelper(node, theVisibleDescendants);
    TreeNode[] theDescendants = new TreeNode[theVisibleDescendants.length()];
    theVisibleDescendants.copyInto(0, theDescendants.length, theDescendants, 0);
    return theDescendants;
  }

  /**
   * Private helper method to recursively accumulate the visible descendants for
   * one node.
   * @param node an <code>TreeNode</code> value
   * @param visibleDescendants an <code>ObjBuffer</code> value
   */
  private void getVisibleDescendantsHelper(TreeNode node,
                                           ObjBuffer visibleDescendants) {
    for (int i = 0; i < node.getChildren().length(); i++) {
      TreeNode child = (TreeNode) node.getChildren().getAt(i);
      if (child != null) {
        visibleDescendants.append(child);
        if (child.isBranch() && child.isExpanded()) {
          getVisibleDescendantsHelper(child, visibleDescendants);
        }
      }
    }
  }

  /**
   * <p>Insert all visible descendants of a node into the table, directly
   * after the node. Does nothing if the node is not in the table.</p>
   *
   * @param node a <code>TreeNode</code> value
   */
  private void insertDescendantsIntoTable(TreeNode node) {
    if (node != null) {
      int theIndex = getIndex(node);
      if (theIndex != -2) {
        theIndex++;
        TreeNode[] theDescendants = getVisibleDescendants(node);
        if (theDescendants.length > 0) {
          insertIntoTable(theIndex, theDescendants);
        }
      }
    }
  }

  /**
   * <p>Remove all descendants of a node from the table. Does absolutely
   * nothing if there are no descendants in the table.</p>
   *
   * @param node a <code>TreeNode</code> value
   */
  private void removeDescendantsFromTable(TreeNode node) {
    removeDescendantsFromTable(node, false);
  }

  /**
   * <p>Removes all visible descendants of a node from the table.</p>
   *
   * @param node       - <code>TreeNode</code> to work with.
   * @param unregister - remove the descendants from the item lookup if
   *                   <code>true</code>, else back up their data.
   */
  private void removeDescendantsFromTable(TreeNode node, boolean unregister) {
    if (node.isBranch() && node.isExpanded()) {
      // Get visible descendants and determine the number of rows
      // to remove.
      TreeNode[] theDescendants = getVisibleDescendants(node);
      if (theDescendants.length > 0) {
        // Visible descendants fill the rows directly below the node. For example, a node at row 4
        // with 3 visible descendants removes rows 5..7, the range [5, 8).
        int theStartIndex = getIndex(node) + 1;
        removeFromTable(theStartIndex, theStartIndex + theDescendants.length,
                        unregister);
      }
    }
  }

  /**
   * Private helper method for adding a TreeNode to the table
   * @param index an <code>int</code> value
   * @param node a <code>TreeNode</code> value
   */
  private void insertIntoTable(int index, TreeNode node) {
    insertIntoTable(index, new TreeNode[] {node});
  }

  /**
   * <p>Insert an array of nodes into the table.</p>
   *
   * @param index an <code>int</code> value
   * @param nodes a <code>TreeNode[]</code> value
   */
  private void insertIntoTable(int index, TreeNode[] nodes) {
    TableData theTableData = getTable().getData();
    synchronized (fVisibleItems) {
      // The visible list is updated before addRows, so row i and fVisibleItems entry i match when
      // data is written. An index equal to the height appends.
      fVisibleItems.insert(index, nodes);
    }
    theTableData.addRows(index, nodes.length);
    // Copy the node data into the new rows.
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getData() instanceof Object[]) {
        Object[] theArray = (Object[]) nodes[i].getData();
        for (int j = 0; j < theTableData.getWidth() && j < theArray.length;
             j++) {
          theTableData.setData(index + i, j, theArray[j]);
        }
      } else {
        theTableData.setData(index + i, 0, nodes[i].getData());
      }
    }
  }

  /**
   * <p>Remove the specified range of nodes from the table model.</p>
   *
   * @param startIndex an <code>int</code> value
   * @param endIndex an <code>int</code> value
   */
  private void removeFromTable(int startIndex, int endIndex) {
    removeFromTable(startIndex, endIndex, false);
  }

  /**
   * <p>Remove the specified range of nodes from the table model. Unless the
   * nodes are unregistered, their values are backed up from the table to
   * the nodes.</p>
   *
   * @param startIndex an <code>int</code> value
   * @param endIndex an <code>int</code> value
   * @param unregister a <code>boolean</code> value
   */
  private void removeFromTable(int startIndex, int endIndex,
                               boolean unregister) {
    TableData theTableData = getTable().getData();
    // Either unregister the nodes or store the table data back to the nodes.
    for (int i = startIndex; i < endIndex; i++) {
      // Rows are read before the delete and removeRows below. This keeps values edited in the
      // table on the node across a collapse.
      TreeNode theNode = getVisibleNode(i);
      if (unregister) {
        if (fItemLookup.containsKey(theNode.getId())) {
          fItemLookup.remove(theNode.getId());
        }
      } else {
        // Object[] node data is overwritten in place, up to the shorter of the array and the table
        // width.
        if (theNode.getData() instanceof Object[]) {
          Object[] theArray = (Object[]) theNode.getData();
          for (int j = 0; j < theArray.length && j < theTableData.getWidth();
               j++) {
            theArray[j] = theTableData.getData(i, j);
          }
        } else {
          theNode.setData(theTableData.getData(i, 0));
        }
      }
    }

    // Remove the nodes from the visible list.
    synchronized (fVisibleItems) {
      fVisibleItems.delete(startIndex, endIndex);
    }

    // Tell the table data model to remove all these rows.
    theTableData.removeRows(startIndex, endIndex - startIndex);
  }

  /**
   * <p>Is this node visible? Nodes will be invisible if any of their
   * ancestors is collapsed.</p>
   *
   * @param node a <code>TreeNode</code> value
   * @return a <code>boolean</code> value
   */
  private boolean isNodeVisible(TreeNode node) {
    boolean returnValue = false;
    TreeNode theParent = node.getParent();
    // Roots are always visible. Any other node is visible only if every ancestor is expanded. The
    // collapsing flag is not consulted here.
    if (theParent != null && theParent.isExpanded()) {
      returnValue = isNodeVisible(theParent);
    } else if (theParent == null) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * <p>Easy lookup, returns the visible node at the specified index.</p>
   *
   * @param index an <code>int</code> value
   * @return a <code>TreeNode</code> value
   */
  private TreeNode getVisibleNode(int index) {
    TreeNode theVisibleNode = null;
    synchronized (fVisibleItems) {
      if (index >= 0 && index < fVisibleItems.length()) {
        theVisibleNode = (TreeNode) fVisibleItems.getAt(index);
      }
    }
    return theVisibleNode;
  }

  /**
   * <p>Easy ID lookup, note that the ID does not necessarily correspond to
   * the visible index of a node.</p>
   *
   * @param id an <code>int</code> value
   * @return a <code>TreeNode</code> value
   */
  private TreeNode getNode(int id) {
    return (TreeNode) fItemLookup.get(id);
  }

  /**
   * <p>Set the table height and reserve capacity for the given number of
   * nodes in the node buffers and the lookup table. Existing nodes are
   * discarded.</p>
   *
   * @param size - int, number of {@link TreeNode} objects required.
   */
  public void setHeight(final int size) {
    final Table table = getTable();
    table.getData().setHeight(size);

    // Growing to size and then shrinking to 0 leaves both buffers empty, while the table itself
    // now has size empty rows.
    fItems.setSize(size);
    fItems.setSize(0);

    fVisibleItems.setSize(size);
    fVisibleItems.setSize(0);

    // Lookup sized at 1.5 times the node count, for example 150 for 100 nodes. All previously
    // registered ids are dropped.
    fItemLookup = new IntHashtable((int) ((float) size * 1.5));
  }

  /**
   * <p>Insert a new root node holding <code>data</code> at row
   * <code>index</code>.</p>
   *
   * @param index    - int row index in the current model.
   * @param data     - Object which is stored in the model.
   * @param isBranch - boolean, is the new node a branch?
   */
  public void setAt(int index, Object data, boolean isBranch) {
    final TreeNode node = new TreeNode(
        getUniqueId(),
        /* parent */
        null,
        data,
        isBranch);

    // Adds no table row. It writes into row index, which setHeight must already have created.
    fItems.insert(index, node);
    fItemLookup.put(node.getId(), node);

    final TableData theTableData = getTable().getData();

    synchronized (fVisibleItems) {
      fVisibleItems.insert(index, node);
    }

    if (data instanceof Object[]) {
      Object[] theArray = (Object[]) data;
      for (int i = 0; i < theTableData.getWidth() &&
                      i < theArray.length; i++) {
        theTableData.setData(index, i, theArray[i]);
      }
    } else {
      theTableData.setData(index, 0, data);
    }
  }
}
