package com.mathworks.mwt.table;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.ObjBuffer;

/**
 * A simple generic implementation of TreeData.
 */
public class SimpleTreeData extends TreeData {

  /**
   * Nodes in the order of the table's rows, so list position i is row i of the table data. Access
   * is guarded by this list's own monitor.
   */
  private ObjBuffer fVisibleItems = new ObjBuffer();
  /**
   * Root-level nodes only; children live in each node's own list. fItemLookup maps each registered
   * id to its node.
   */
  private ObjBuffer fItems = new ObjBuffer();
  private IntHashtable fItemLookup = new IntHashtable();

  
  public SimpleTreeData(Table table) {
    super(table);
  }


  /**
   * Considers only rows currently shown. An empty tree gives 0.
   */
  public int getMaxDepth() {
    int max = 0;
    synchronized (fVisibleItems) {
      for (int i = 0; i < fVisibleItems.length(); i++) {
        TreeNode item = (TreeNode)fVisibleItems.getAt(i);
        if (item.getDepth() > max) {
          max = item.getDepth();
        }
      }            
    }
    return max;
  }


  public int getDepth(int itemId) {
    TreeNode node = getNode(itemId);
    return (node != null) ? node.getDepth() : 0;
  }


  public boolean isExpanded(int itemId) {
    TreeNode node = getNode(itemId);
    
    return (node != null) ? node.isExpanded() : false;
  }


  public boolean isBranch(int itemId) {
    TreeNode node = getNode(itemId);
    
    return (node != null) ? node.isBranch() : false;
  }


  public void setBranch(int itemId, boolean isBranch) {
    TreeNode node = getNode(itemId);
    
    if (node != null && node.isBranch() != isBranch) {
      // Children are cleared while the node is still a branch, so a node turned into a leaf never
      // keeps descendants.
      if (!isBranch) {
        removeChildren(itemId);    
      }
      node.setIsBranch(isBranch);
    }
  }


  public boolean hasChildren(int itemId) {
    TreeNode node = getNode(itemId);
    boolean result = false;

    if (node != null && node.isBranch()) {
      result = node.getChildren().length() > 0;
    }
    return result;
  }


  public int getParent(int itemId) {
    TreeNode node = getNode(itemId);
    TreeNode parent = (node != null) ? node.getParent() : null;
    
    return (parent != null) ? parent.getId() : -1;
  }


  public int getNextSibling(int itemId) {
    int nextId = -1;
    TreeNode node = getNode(itemId);

    if (node != null) {
      TreeNode parent = node.getParent();
      ObjBuffer array;
      
      array = (parent != null) ? parent.getChildren() : fItems;

      // A list of one has no next sibling. The scan stops at the second-to-last entry, so a node
      // that is last, or that is not found, gives -1.
      if (array.length() > 1) {
        int i = 0;

        while (i < array.length()-1 && node != array.getAt(i)) {
          i++;
        }
        
        if (i == array.length()-1) {
          nextId = -1;
        }
        else {
          TreeNode sibling = (TreeNode)array.getAt(i+1);
              
          nextId = sibling.getId();
        }
      }
    }
    return nextId;
  }


  public int[] getChildren(int itemId) {
    int childIds[];
    TreeNode node = getNode(itemId);
            
    if (node != null) {
      childIds = new int[node.getChildren().length()];

      for (int i = 0; i < childIds.length; i++) {
        TreeNode child = (TreeNode)node.getChildren().getAt(i);
        
        if (child != null) {
          childIds[i] = child.getId();      
        }
        else {
          childIds[i] = -1;
        }
      }
    }
    else if (itemId == -1) {
      childIds = new int[fItems.length()];

      for (int i = 0; i < childIds.length; i++) {
        TreeNode child = (TreeNode)fItems.getAt(i);

        if (child != null) {
          childIds[i] = child.getId();
        }
        else {
          childIds[i] = -1;
        }
      }
    }
    else {
      childIds = new int[0];
    }
    return childIds;
  }


  /**
   * Return item's generic data object.  For multi-column trees this is
   * an Object[] holding one value per column, otherwise it is the
   * item's label.
   *
   * @param itemId tree id of the item to get data from
   */
  public Object getItem(int itemId) {
    Object dataObj = null;
    TreeNode node = (TreeNode)fItemLookup.get(itemId);
    
    if (node != null) {
      dataObj = node.getData();
    }
    return dataObj;
  }


  /**
   * Return value of item at specified column.
   *
   * @param itemId tree id of the item to get data from
   * @param column column index to return data for
   */
  public Object getItem(int itemId, int column) {
    Object result = null;
    TreeNode node = (TreeNode)fItemLookup.get(itemId);

    if (node != null) {
      if (node.getData() instanceof Object[]) {
        Object dataObjs[] = (Object[])node.getData();
        
        if (column >= 0 && column < dataObjs.length) {
          result = dataObjs[column];
        }
      }
      else if (column == 0) {
        result = node.getData();
      }
    }
    return result;
  }


  /**
   * Sets the item at supplied id to a new generic object.
   *
   * @param itemId tree id of the item to set data for
   * @param value for multi-column trees this will be an Object[], otherwise
   *      it will be Object
   * @see setItem(int,int,Object)
   */
  public void setItem(int itemId, Object value) {
    TreeNode node = (TreeNode)fItemLookup.get(itemId);

    if (node != null) {
      node.setData(value);
      
      int treeIndex = getIndex(node);
      TableData data = getTable().getData();
      
      // -2 means the item has no row, and then only the node is updated. Array values are written
      // up to the table width.
      if (treeIndex != -2 && data != null) {
        if (value instanceof Object[]) {
          Object dataObjs[] = (Object[])value;
          
          for (int column = 0; column < dataObjs.length && column < data.getWidth(); column++) {
            data.setData(treeIndex,column,dataObjs[column]);
          }
        }
        else {
          data.setData(treeIndex,0,value);
        }
      }
    }
  }


  /**
   * Sets the value of item at supplied row and column.
   *
   * @param itemId tree id of the item to set data for
   * @param column integer column number
   * @param value new value for specified cell
   */
  public void setItem(int itemId, int column, Object value) {
    TreeNode node = (TreeNode)fItemLookup.get(itemId);
    
    if (node != null) {
      if (node.getData() instanceof Object[]) {
        Object dataObjs[] = (Object[])node.getData();

        if (column >= 0 && column < dataObjs.length) {
          dataObjs[column] = value;
        }
      }
      else if (column == 0) {
        node.setData(value);
      }

      // Update the table data
      int treeIndex = getIndex(node);
      TableData data = getTable().getData();

      if (treeIndex != -2 && data != null) {
        data.setData(treeIndex,column,value);
      }
    }
  }


  /**
   * Inserts an item into the tree at a certain index, beneath optional
   * parent branch id.  If no parent is specified then the item is inserted
   * into the root list at index.
   *
   * @param itemId tree id of the parent, -1 indicates root branch
   * @param indexId integer index to insert the new item at, -1 appends
   * @param data new object to insert
   * @param isBranch true will create a branch, otherwise leaf
   */
  public int insertItem(int itemId, int indexId, Object data, boolean isBranch) {
    // An unknown parent id yields a null parent, so the item goes into the root list.
    TreeNode parent = getNode(itemId);
    TreeNode node = new TreeNode(getUniqueId(),parent,data,isBranch);
    ObjBuffer array;
    
    // Get parents child array    
    array = (parent != null) ? parent.getChildren() : fItems;

    // Add the item to either the child array or fItems array
    if (indexId == -1) {
      indexId = array.length();
    }
    array.insert(indexId,node);

    fItemLookup.put(node.getId(),node);

    // Insert row contents into table if it exists
    if (isNodeVisible(node)) {
      // The new row goes right after the row that precedes it in display order. That is row 0 for
      // a first root item and the parent's row for a first child. Otherwise it is the last shown
      // descendant of the previous sibling, or that sibling itself.
      if (indexId == 0 && parent == null) {
        insertIntoTable(0,node);
      }
      else if (indexId == 0) {
        insertIntoTable(getIndex(parent)+1,node);
      }
      else {
        TreeNode sibling = (TreeNode)array.getAt(indexId-1);

        if (sibling.isBranch() && sibling.isExpanded()) {
          TreeNode[] visDescendants = getVisibleDescendants(sibling);

          if (visDescendants.length > 0) {
            sibling = visDescendants[visDescendants.length-1];
          }
        }
        insertIntoTable(getIndex(sibling)+1,node);
      }
    }
    else if (itemId != -1 && isNodeVisible(parent)) {
      // A child added under a collapsed parent that is itself shown gets no row, so only a repaint
      // is requested.
      getTable().repaint();
    }
    return node.getId();
  }


  public void removeChildren(int parentId) {
    // Ids are collected first because each removeItem edits the child list being walked.
    int childrenIds[] = getChildren(parentId);

    for (int i = 0; i < childrenIds.length; i++) {
      removeItem(childrenIds[i]);
    }
  }


  private void removeNodeChildren(TreeNode parent) {
    ObjBuffer children = parent.getChildren();
    int n = children.length();

    for (int i = 0; i < n; i++) {
      TreeNode child = (TreeNode)children.getAt(i);

      // Only expanded branches are descended into; the child lists of collapsed branches are left
      // in place.
      if (child != null && child.isBranch() && child.isExpanded()) {
        removeNodeChildren(child);
      }
    }
    children.delete(0,n);
  }


  public void removeAllItems() {
    synchronized (fVisibleItems) {
      for (int i = 0; i < fVisibleItems.length(); i++) {
        removeNodeChildren((TreeNode)fVisibleItems.getAt(i));
      }
      fVisibleItems.delete(0,fVisibleItems.length());
    }

    fItems.delete(0,fItems.length());
    fItemLookup.clear();

    // The table is emptied last, after the tree lists no longer refer to any row.
    getTable().getData().setHeight(0);
  }


  public void removeItem(int itemId) {
    TreeNode node = getNode(itemId);

    if (node != null) {
      // Remove from the table if it is visible
      if (isNodeVisible(node)) {
        // Descendant rows go first, while the node's own row still marks where they start; then
        // the node's own row goes. Passing true drops their ids from the lookup instead of saving
        // table values back into the nodes.
        removeDescendantsFromTable(node,true);

        int treeIndex = getIndex(node);
        removeFromTable(treeIndex,treeIndex + 1,true);
      }

      // Remove from Hashtable
      removeDescendantIds(node);
      if (fItemLookup.containsKey(itemId)) {
        fItemLookup.remove(itemId);
      }

      // Remove from data
      ObjBuffer array;
      
      if (node.getParent() != null) {
        array = node.getParent().getChildren();
      }
      else {
        array = fItems; 
      }

      int indexId;
      
      // Removal is by identity, in the parent's list or in the root list for a root item.
      for (indexId = 0; indexId < array.length() && array.getAt(indexId) != node; indexId++) {
        // nothing
      }
      if (indexId < array.length()) {
        array.delete(indexId,indexId+1);
      }
    }
  }


  private void removeDescendantIds(TreeNode node) {
    if (node.isBranch()) {
      for (int i = 0; i < node.getChildren().length(); i++) {
        TreeNode child = (TreeNode)node.getChildren().getAt(i);

        if (child != null) {
          if (fItemLookup.containsKey(child.getId())) fItemLookup.remove(child.getId());
          removeDescendantIds(child);
        }
      }
    }
  }


  public void expandItem(int itemId) {
    TreeNode node = getNode(itemId);

    if (node != null && node.isBranch() && !node.isExpanded()) {
      // A node without a row only changes its flag. Its descendants get rows later, when an
      // ancestor is expanded, because getVisibleDescendants follows expanded branches.
      if (isNodeVisible(node)) {
        insertDescendantsIntoTable(node);
      }
      node.setExpanded(true);
    }
  }


  public void collapseItem(int itemId) {
    TreeNode node = getNode(itemId);

    if (node != null && node.isBranch() && node.isExpanded()) {
      if (isNodeVisible(node)) {
        // The collapsing flag stays set while rows are removed, so isItemVisible already reports
        // the descendants as hidden during the table events. Their cell values are copied back
        // into the nodes before the rows go.
        node.setIsCollapsing(true);
        removeDescendantsFromTable(node);
        node.setIsCollapsing(false);
      }
      node.setExpanded(false);
    }
  }


  /**
   * Get the visible id of the row.
   *
   * @param index visible row index
   * @return integer value of the id or -1 if index is bad
   */
  public int getItemId(int index) {
    int itemId = -1;
    TreeNode node = getVisibleNode(index);

    if (node != null) {
      itemId = node.getId();
    }
    return itemId;
  }


  public int getItemIndex(int itemId) {
    return getIndex(getNode(itemId));
  }

  /*
   * Returns true if the item at itemId is visible (its parents are all
   * expanded and none is collapsing).
   */
  public boolean isItemVisible(int itemId) {
    boolean visible = false;
    TreeNode node = getNode(itemId);
    
    if (node != null && isNodeVisible(node)) {
      // Walk up until reaching the root or the first ancestor that is collapsed or still
      // collapsing. The item is visible only if the walk reaches the root.
      do {
        node = node.getParent();
      } 
      while (node != null && node.isExpanded() && !node.isCollapsing());
      
      if (node == null || (node.isExpanded() && !node.isCollapsing())) {
        visible = true;
      }
    }
    return visible;
  }


  /**
   * Returns the visible index of a given node, -2 if not visible.
   *
   * @param node tree node to look for
   */
  private int getIndex(TreeNode node) {
    int index = -2;

    if (node != null) {
      int i = 0;
    
      synchronized (fVisibleItems) {
        // Linear scan by identity, so each row lookup costs time proportional to the number of
        // shown rows.
        while (i < fVisibleItems.length() && node != fVisibleItems.getAt(i)) {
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
   * Returns a list of all of tree node objects that are visible below
   * the supplied node.
   *
   * @param node parent tree node
   */
  private TreeNode[] getVisibleDescendants(TreeNode node) {
    ObjBuffer buffer = new ObjBuffer();

    getVisibleDescendantsHelper(node,buffer);

    TreeNode[] array = new TreeNode[buffer.length()];
    
    buffer.copyInto(0,array.length,array,0);

    return array;
  }

  /**
   * Recursive helper for getVisibleDescendants.
   *
   * @param node parent tree node
   * @param buffer ObjBuffer to add children to
   */
  private void getVisibleDescendantsHelper(TreeNode node, ObjBuffer buffer) {
    for (int i = 0; i < node.getChildren().length(); i++) {
      TreeNode child = (TreeNode)node.getChildren().getAt(i);

      if (child != null) {
        // Preorder, matching the row order under the node: each child is followed by its own shown
        // descendants.
        buffer.append(child);
        if (child.isBranch() && child.isExpanded()) {
          getVisibleDescendantsHelper(child,buffer);
        }
      }
    }
  }

  /**
   * Insert descendants into the table.
   */
  private void insertDescendantsIntoTable(TreeNode node) {
    if (node != null) {
      int treeIndex = getIndex(node);

      if (treeIndex == -2) {
        return;
      }
      // Insert descendants into table
      TreeNode descendants[] = getVisibleDescendants(node);

      if (descendants.length > 0) {
        insertIntoTable(treeIndex+1,descendants);
      }
    }
  }


  /**
   * Remove descendants from the table.
   */
  private void removeDescendantsFromTable(TreeNode node) {
    removeDescendantsFromTable(node,false);
  }

  private void removeDescendantsFromTable(TreeNode node, boolean removeChildReferences) {
    if (node.isBranch() && node.isExpanded()) {
      TreeNode descendants[] = getVisibleDescendants(node);

      if (descendants.length > 0) {
        int treeIndex = getIndex(node)+1;
        
        removeFromTable(treeIndex,treeIndex+descendants.length, removeChildReferences);
      }
    }
  }


  /**
   * Insert a node into the table.
   */
  private void insertIntoTable(int index, TreeNode newNode) {
    insertIntoTable(index,new TreeNode[]{newNode});
  }


  /**
   * Insert an array of nodes into the table.
   */
  private void insertIntoTable(int index, TreeNode newNodes[]) {
    TableData data = getTable().getData();

    // Insert nodes into their array
    synchronized(fVisibleItems) {
      // The visible list grows before the table does, so that list position i and row i agree when
      // the cells are filled. Array data fills cells up to the table width; any other data goes
      // into column 0.
      fVisibleItems.insert(index,newNodes);
    }
    // Increment height
    data.addRows(index,newNodes.length);

    // Set data values in table model
    for (int i = 0; i < newNodes.length; i++) {
      if (newNodes[i].getData() instanceof Object[]) {
        Object dataObjs[] = (Object[])newNodes[i].getData();
        for(int j = 0; j < data.getWidth() && j < dataObjs.length; j++ ) {
          data.setData(index+i,j,dataObjs[j]);
        }
      }
      else {
        data.setData(index+i,0,newNodes[i].getData());
      }
    }
  }


  private void removeFromTable(int fromIndex, int toIndex) {
    removeFromTable(fromIndex, toIndex, false);
  }
  
  /**
   * Remove range of nodes from the table
   */
  private void removeFromTable(int fromIndex, int toIndex, boolean removeChildReferences) {
    TableData data = getTable().getData();

    // Get data from table for persistence in the tree nodes
    for (int i = fromIndex; i < toIndex; i++) {
      // Cell values are read back before the rows are deleted, so edits made in the table survive
      // a collapse. With removeChildReferences set, the ids are dropped from the lookup instead.
      TreeNode node = getVisibleNode(i);
      
      if (removeChildReferences) {
        if (fItemLookup.containsKey(node.getId())) fItemLookup.remove(node.getId());
      }
      else {
        if (node.getData() instanceof Object[]) {
          Object dataObjs[] = (Object[])node.getData();

          for (int j = 0; j < dataObjs.length && j < data.getWidth(); j++) {
            dataObjs[j] = data.getData(i,j);
          }
        }
        else {
          node.setData(data.getData(i,0));
        }
      }
    }
    // Remove nodes from their array
    synchronized (fVisibleItems) {
      fVisibleItems.delete(fromIndex,toIndex);
    }
    // Decrement height
    data.removeRows(fromIndex,toIndex-fromIndex);
  }


  /*
   * Returns whether the specified node would be visible given its ancestors.
   */
  private boolean isNodeVisible(TreeNode node) {
    boolean visible = false;
    TreeNode parent = node.getParent();

    // Root items are always visible; any other item needs every ancestor expanded. The collapsing
    // flag is not checked here.
    if (parent != null && parent.isExpanded()) {
      visible = isNodeVisible(parent);
    }
    else if (parent == null) {
      visible = true;
    }
    return visible;
  }

  private TreeNode getVisibleNode(int index) {
    TreeNode node = null;

    synchronized(fVisibleItems) {
      if (index >= 0 && index < fVisibleItems.length()) {
        node = (TreeNode)fVisibleItems.getAt(index);
      }
    }
    return node;
  }

  /*
   * Get the TreeNode corresponding to itemId, null if it doesn't exist.
   */
  private TreeNode getNode(int itemId) {
    return (TreeNode)fItemLookup.get(itemId);
  }

  /*
   * Resize the table and reset the internal item structures.
   */
  public void setHeight(int height) {
    // Leaves the tree lists and lookup empty with the table at the given height, so that setAt can
    // fill the rows. The lookup is built with height * 1.5 as its argument, e.g. 150 for 100 rows.
    getTable().getData().setHeight(height);
    fItems.setSize(height);
    fItems.setSize(0);
    fVisibleItems.setSize(height);
    fVisibleItems.setSize(0);
    fItemLookup = new IntHashtable((int)(((float)height * 1.5)));
  }


  /*
   * Set a root-level item directly in the internal data structures.
   */
  public void setAt(int index, Object data, boolean isBranch) {
    // Writes the node at the same index in the root list, the visible list and the table. The
    // table must already have row index, since no rows are added here.
    TreeNode node = new TreeNode(getUniqueId(),null,data,isBranch);
  
    fItems.insert(index,node);
    fItemLookup.put(node.getId(),node);
  
    TableData tData = getTable().getData();
  
    synchronized (fVisibleItems) {
      fVisibleItems.insert(index,node);
    }
    if (data instanceof Object[]) {
      Object dataArray[] = (Object[])data;
    
      for (int column = 0; column < tData.getWidth() && column < dataArray.length; column++) {
        tData.setData(index,column,dataArray[column]);
      }
    }
    else {
      tData.setData(index,0,data);
    }
  }
}
