/*
 * Keeps a tree of nodes and mirrors the rows that can currently be seen into the table's
 * TableData. Each node holds its data, a children buffer and flags, top-level nodes sit in fItems,
 * and fItemLookup finds any node by its id. fVisibleItems lists the shown nodes in table row
 * order, so a node's position there is its row number. Expanding a visible node inserts its
 * visible descendants right after its row. Collapsing it removes those rows and first copies their
 * cell values back into the nodes. Access to fVisibleItems is synchronized on that buffer, but
 * fItems and fItemLookup are used without locking.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.ObjBuffer;
import com.mathworks.util.IntHashtable;

//
// How this class works:
//
// The tree is stored internally by fItems.
// In fVisibleItems, all of the visible items are stored.  The way items get
// pushed into the TableData is by calling insertIntoTable at the appropriate
// rows.  removeFromTable takes them out again.
//
public class SimpleTreeData extends TreeData {
	/**
	 * Element i is the node shown in table row i; every insert or delete here is paired with
	 * addRows or removeRows on the table data.
	 */
	private ObjBuffer fVisibleItems = new ObjBuffer();
	private ObjBuffer fItems = new ObjBuffer();
		// contains only the top level items
	private IntHashtable fItemLookup = new IntHashtable();
		// table containing all of the items so that they can be directly
		// accessed by ID

	public SimpleTreeData(Table table) {
		super(table);
	}

	public int getMaxDepth() {
		// Only visible rows are scanned, so nodes under collapsed branches do not count, and an
		// empty table gives 0.
		int max = 0;

		synchronized (fVisibleItems) {
			for (int i = 0; i < fVisibleItems.length(); i++) {
				TreeNode aNode = (TreeNode)fVisibleItems.getAt(i);
				if (aNode.getDepth() > max)
					max = aNode.getDepth();
			}
		}

		return max;
	}

	public int getDepth(int itemId) {
		// An unknown id gives 0.
		int result = 0;
		TreeNode item = getNode(itemId);
		if (item != null)
			result = item.getDepth();

		return result;
	}

	public boolean isExpanded(int itemId) {
		boolean result = false;
		TreeNode item = getNode(itemId);
		if (item != null)
			result = item.isExpanded();

		return result;
	}

	public boolean isBranch(int itemId) {
		boolean result = false;
		TreeNode item = getNode(itemId);
		if (item != null)
			result = item.isBranch();

		return result;
	}

	public void setBranch(int itemId, boolean isBranch) {
		// Turning a branch into a leaf first removes all its children, with their rows and lookup
		// entries, so no child remains under a leaf; an unknown id or an unchanged flag does
		// nothing.
		TreeNode node = getNode(itemId);

		if (node == null)
			return;

		if (node.isBranch() == isBranch)
			return;

		if (isBranch == false)
			removeChildren(itemId);

		node.setIsBranch(isBranch);
	}

	public boolean hasChildren(int itemId) {
		// A leaf always reports false, whatever its children buffer holds.
		boolean result = false;
		TreeNode item = getNode(itemId);
		if (item != null && item.isBranch())
			result = (item.getChildren().length() > 0);

		return result;
	}

	public int getParent(int itemId) {
		// Gives -1 both for an unknown id and for a top-level item; -1 is also the id that
		// getChildren and insertItem treat as the root.
		int result;
		TreeNode node = getNode(itemId);
		TreeNode parent = (node != null) ? node.getParent() : null;
		result = (parent != null) ? parent.getId() : -1;

		return result;
	}

	public int getNextSibling(int itemId) {
		// Siblings are the parent's children, or fItems for a top-level node. The identity search
		// stops at the second-to-last entry. For siblings A, B, C: B stops at i = 1 and gives C's
		// id; C reaches i = 2 = length - 1 and gives -1. A single-entry buffer also gives -1.
		int i = 0;
		int result = -1;
		TreeNode node = getNode(itemId);

		if (node != null) {
			TreeNode parent = node.getParent();
			ObjBuffer buffer = (parent != null) ? parent.getChildren() : fItems;
			if (buffer.length() > 1) {
				for (i = 0; ((i < (buffer.length() - 1))
					&& (node != (TreeNode)buffer.getAt(i)));
					i++)
					;

				if (i == (buffer.length() - 1))
					result = -1;
				else
					result = ((TreeNode)buffer.getAt(i + 1)).getId();
			}
		}

		return result;
	}

	public int[] getChildren(int itemId) {
		// An id of -1 lists the top-level ids, and any other unknown id gives an empty array; null
		// entries are reported as -1.
		int result[] = null;
		TreeNode parent = getNode(itemId);

		if (parent != null) {
			result = new int[parent.getChildren().length()];
			for (int i = 0; i < result.length; i++) {
				TreeNode childNode = (TreeNode)parent.getChildren().getAt(i);
				if (childNode != null)
					result[i] = childNode.getId();
				else
					result[i] = -1;
			}
		} else {
			if (itemId == -1) {
				result = new int[fItems.length()];
				for (int i = 0; i < result.length; i++) {
					TreeNode childNode = (TreeNode)fItems.getAt(i);
					if (childNode != null)
						result[i] = childNode.getId();
					else
						result[i] = -1;
				}
			} else
				result = new int[0];
		}

		return result;
	}

	public Object getItem(int id) {
		Object result = null;

		TreeNode item = (TreeNode)fItemLookup.get(id);
		if (item != null)
			result = item.getData();

		return result;
	}

	public Object getItem(int id, int index) {
		// Object[] data gives its element at index, with -1 data results for out-of-range indexes;
		// other data answers only index 0.
		Object result = null;

		TreeNode item = (TreeNode)fItemLookup.get(id);
		if (item != null) {
			if (item.getData() instanceof Object[]) {
				Object[] result2 = (Object[])item.getData();
				if ((index >= 0) && (index < result2.length))
					result = result2[index];
			} else if (index == 0) {
				result = item.getData();
			}
		}

		return result;
	}

	public void setItem(int id, Object value) {
		// After the node is updated, the table row is refreshed only when the node has a row,
		// since getIndex returns -2 otherwise. An array fills at most min(width, length) columns,
		// and other data goes to column 0.
		TreeNode item = (TreeNode)fItemLookup.get(id);
		if (item != null) {
			item.setData(value);
			int index = getIndex(item);
			TableData data = getTable().getData();
			if ((index != -2) && (data != null)) {
				if (value instanceof Object[]) {
					Object[] result2 = (Object[])value;
					for (int i = 0; ((i < result2.length) && (i < data.getWidth())); i++)
						data.setData(index, i, result2[i]);
				} else {
					data.setData(index, 0, value);
				}
			}

		}
	}

	public void setItem(int id, int index, Object value) {
		// The table cell at column index is written whenever the node has a row, whether or not
		// the node's own data changed.
		TreeNode item = (TreeNode)fItemLookup.get(id);

		if (item != null) {

			if (item.getData() instanceof Object[]) {
				Object[] result2 = (Object[])item.getData();
				if ((index >= 0) && (index < result2.length))
					result2[index] = value;
			} else if (index == 0) {
				item.setData(value);
			}

			int row = getIndex(item);
			TableData data = getTable().getData();
			if ((row != -2) && (data != null))
				data.setData(row, index, value);
		}
	}

	public int insertItem(int parentId, int index, Object data, boolean isBranch) {
		// An unknown parentId leaves parent null, so the item becomes top-level; index -1 appends.
		TreeNode parent = getNode(parentId);
		TreeNode item = new TreeNode(getUniqueId(), parent, data, isBranch);
		ObjBuffer buffer = (parent != null) ? parent.getChildren() : fItems;
		if (index == -1)
			index = buffer.length();

		buffer.insert(index, item);

		fItemLookup.put(item.getId(), item);

		// add the item to the table
		if (isNodeVisible(item)) {
			if ((index == 0) && (parent == null))
				insertIntoTable(0, item);
			else {
				int tableIndex;
				if (index == 0) {
					tableIndex = getIndex(parent) + 1;
					insertIntoTable(tableIndex, item);
				} else {
					TreeNode lastVisible = (TreeNode)buffer.getAt(index - 1);
					if (lastVisible.isBranch() && lastVisible.isExpanded()) {
						// have to find the local descendants of the last node
						TreeNode[] temp = getVisibleDescendants(lastVisible);
						if (temp.length > 0)
							lastVisible = temp[temp.length - 1];
					}
					tableIndex = getIndex(lastVisible) + 1;
					insertIntoTable(tableIndex, item);
				}
			}
		} else if ((parentId != -1) && isNodeVisible(parent))
			getTable().repaint();

		return item.getId();
	}

	public void removeChildren(int itemId) {
		int[] children = getChildren(itemId);
		for (int i = 0; i < children.length; i++)
			removeItem(children[i]);
	}

	// removes all nodes
	private void removeNodeChildren(TreeNode node) {
		// Recursion follows only expanded branches; the children of collapsed branches are left in
		// their buffers. Lookup entries are not touched here.
		ObjBuffer children = node.getChildren();
		int length = children.length();

		for (int i = 0; i < length; i++) {
			TreeNode child = (TreeNode)children.getAt(i);
			if (child != null && child.isBranch() && child.isExpanded())
				removeNodeChildren(child);
		}

		((ObjBuffer) children).delete(0, length);
	}

	public void removeAllItems() {
		synchronized (fVisibleItems) {
			for (int i = 0; i < fVisibleItems.length(); i++)
				removeNodeChildren((TreeNode)fVisibleItems.getAt(i));
			fVisibleItems.delete(0, fVisibleItems.length());
		}
		fItems.delete(0, fItems.length());
		fItemLookup.clear();
		getTable().getData().setHeight(0);
	}

	public void removeItem(int itemId) {
		TreeNode item = getNode(itemId);

		if (item != null) {
			int index;

			// Rows are dropped with dontSave true, so cell values are not copied back and the ids
			// of those rows leave fItemLookup.
			if (isNodeVisible(item)) {
				// if it is visible, get rid of it.
				removeDescendantsFromTable(item, true);

				index = getIndex(item);
				removeFromTable(index, index + 1, true);
			}

			// A visible item was already removed from the lookup by removeFromTable; this covers a
			// hidden item and its descendants.
			removeDescendantIds(item);
			if (fItemLookup.containsKey(itemId))
				fItemLookup.remove(itemId);

			// The node is found by identity in its parent's children, or in fItems for a top-level
			// node, and unlinked from there.
			ObjBuffer parentChildren =
				(item.getParent() != null) ? item.getParent().getChildren() : fItems;

			// now remove the item from its parent's children

			for (index = 0;
				 (index < parentChildren.length()) &&
					(parentChildren.getAt(index) != item);
				 index++)
				;

			if (index < parentChildren.length()) {
				parentChildren.delete(index, index + 1);
			}

		}
	}

	private void removeDescendantIds(TreeNode item) {
		// Walks every descendant, expanded or not, because hidden ones were never removed by
		// removeFromTable.
		if (item.isBranch())
			for (int i = 0; i < item.getChildren().length(); i++) {
				TreeNode child = (TreeNode) item.getChildren().getAt(i);
				if (child != null) {
					fItemLookup.remove(child.getId());
					removeDescendantIds(child);
				}
			}
	}

	public void expandItem(int itemId) {
		TreeNode item = getNode(itemId);

		if ((item != null) && item.isBranch() && !item.isExpanded()) {
			// Descendant rows are inserted only when the node itself has a row. Otherwise only the
			// flag changes, and the rows appear when an ancestor expands.
			if (isNodeVisible(item))
				insertDescendantsIntoTable(item);

			item.setExpanded(true);
		}
	}

	public void collapseItem(int itemId) {
		TreeNode item = getNode(itemId);

		if ((item != null) && item.isBranch() && item.isExpanded()) {

			if (isNodeVisible(item)) {
				// While the rows are removed, the collapsing flag makes isItemVisible already
				// treat the descendants as hidden. The removal saves row values back into the
				// nodes.
				item.setIsCollapsing(true);

				removeDescendantsFromTable(item);

				item.setIsCollapsing(false);
			}

			item.setExpanded(false);
		}
	}

	public int getItemId(int index) {
		TreeNode result;
		result = getVisibleNode(index);

		return (result != null) ? result.getId() : -1;
	}

	public int getItemIndex(int itemId) {
		// Gives -2 for an unknown id or a node without a row.
		TreeNode item = getNode(itemId);
		return getIndex(item);
	}

	public boolean isItemVisible(int itemId) {
		TreeNode itemCheck = getNode(itemId);

		// isNodeVisible already requires every ancestor to be expanded. The loop then climbs until
		// an ancestor is found that is collapsed or in the middle of collapsing.
		if ((itemCheck == null) || !isNodeVisible(itemCheck))
			return false;

		do {
			itemCheck = itemCheck.getParent();
		} while ((itemCheck != null) && itemCheck.isExpanded() &&
			!itemCheck.isCollapsing());

		if ((itemCheck != null) &&
			(!itemCheck.isExpanded() || itemCheck.isCollapsing()))
			return false;

		return true;
	}

	// helper functions -----------------------------------------------------

	private int getIndex(TreeNode item) {
		// A linear identity search over the visible rows; -2, not -1, marks a node without a row.
		int index = -2;
		if (item != null) {
			synchronized (fVisibleItems) {
				for (index = 0;
					(index < fVisibleItems.length()) &&
					(item != (TreeNode)fVisibleItems.getAt(index));
					 index++)
					;

				if (index >= fVisibleItems.length())
					index = -2;
			}
		}
		return index;
	}

	// returns a TreeNode[] of visible items starting from the node.
	private TreeNode[] getVisibleDescendants(TreeNode node) {
		ObjBuffer temp = new ObjBuffer();
		getVisibleDescendantsHelper(node, temp);

		TreeNode[] result = new TreeNode[temp.length()];
		temp.copyInto(0, result.length, result, 0);

		return result;
	}

	// the helper function for getVisibleDescendants
	private void getVisibleDescendantsHelper(TreeNode node, ObjBuffer store) {
		// A pre-order walk that descends only into expanded branches and skips null children. This
		// order matches the table, so the descendants of a node fill the rows right after it.
		for (int i = 0; i < node.getChildren().length(); i++) {
			TreeNode child = (TreeNode)node.getChildren().getAt(i);
			if (child != null) {
				store.append(child);
				if (child.isBranch() && child.isExpanded())
					getVisibleDescendantsHelper(child, store);
			}
		}

		return;
	}

	// inserts the currently visible descendants of node
	private void insertDescendantsIntoTable(TreeNode node) {
		if (node != null) {
			// Does nothing when the node has no row.
			int index = getIndex(node);
			if (index != -2) {
				index++;
				TreeNode[] temp = getVisibleDescendants(node);
				if (temp.length > 0)
					insertIntoTable(index, temp);
			}
		}
	}

	// removes the currently visible descendants of node
	private void removeDescendantsFromTable(TreeNode node) {
		removeDescendantsFromTable(node, false);
	}

	private void removeDescendantsFromTable(TreeNode node, boolean dontSave) {
		if (node.isBranch() && node.isExpanded()) {
			TreeNode[] temp = getVisibleDescendants(node);
			if (temp.length > 0) {
				// Because the visible descendants are contiguous, they span rows index to index +
				// count. For example, a node at row 3 with two visible descendants removes rows 4
				// and 5.
				int index = getIndex(node) + 1;
				removeFromTable(index, index + temp.length, dontSave);
			}
		}
	}

	// inserts at index into the table and sets the values at
	// the appropriate row in data.
	private void insertIntoTable(int index, TreeNode item) {
		TreeNode[] items = new TreeNode[] { item };
		insertIntoTable(index, items);
	}

	private void insertIntoTable(int index, TreeNode[] items) {
		// The nodes go into fVisibleItems before the rows are added, so that row i and element i
		// stay aligned. Each row is then filled from node data: an array fills min(width, length)
		// columns, and other data goes to column 0.
		TableData data = getTable().getData();
		synchronized (fVisibleItems) {
			fVisibleItems.insert(index, items);
		}
		data.addRows(index, items.length);

		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof Object[]) {
				Object[] temp = (Object[])items[i].getData();
				for (int j = 0; ((j < data.getWidth()) && (j < temp.length));
					j++)
					data.setData(index + i, j, temp[j]);
			} else
				data.setData(index + i, 0, items[i].getData());
		}
	}

	// removes from start index to end index (exclusive) - saves the items in
	// the table into the TreeData objects.
	private void removeFromTable(int start, int end) {
		removeFromTable(start, end, false);
	}

	private void removeFromTable(int start, int end, boolean dontSave) {
		// Each row is read before any deletion. When saving, array data is overwritten in place
		// with the cell values, and other data is replaced by column 0. With dontSave, the rows'
		// ids leave the lookup.
		TableData data = getTable().getData();
		TreeNode item;

		for (int i = start; i < end; i++) {
			item = getVisibleNode(i);

			if (dontSave) {
				// if the item we are about to delete is being discarded,
				// get rid of it in the lookup table.
				if (fItemLookup.containsKey(item.getId()))
					fItemLookup.remove(item.getId());
			} else {
				// if the item is to be preserved, pull all of its data into the node.
				if (item.getData() instanceof Object[]) {
					Object[] temp = (Object[])item.getData();

					for (int j = 0; ((j < data.getWidth()) && (j < temp.length));
						 j++)
						temp[j] = data.getData(i, j);
				} else {
					item.setData(data.getData(i, 0));
				}
			}
		}

		synchronized (fVisibleItems) {
			fVisibleItems.delete(start, end);
		}
		data.removeRows(start, end - start);

	}

	// returns true if the node is currently at all visible (ie: can be
	// displayed in the table).
	// O(depth in tree - 1)
	private boolean isNodeVisible(TreeNode item) {
		// Top-level nodes always count as visible; others need every ancestor expanded, with one
		// recursive step per level.
		boolean result = false;

		TreeNode parent = item.getParent();
		if (parent != null) {
			if (parent.isExpanded())
				result = isNodeVisible(parent);
		} else
			result = true;

		return result;
	}

	// returns null if index is outside the visible list
	private TreeNode getVisibleNode(int index) {
		// Gives null when index is outside the visible list.
		TreeNode result = null;

		synchronized (fVisibleItems) {
			if ((index >= 0) && (index < fVisibleItems.length()))
				result = (TreeNode)fVisibleItems.getAt(index);
		}

		return result;
	}

	private TreeNode getNode(int id) {
		TreeNode result = null;

		result = (TreeNode)fItemLookup.get(id);

		return result;
	}

	// setHeight affects the top-level nodes only.
	public void setHeight(int height) {
		// first set the table height
		getTable().getData().setHeight(height);

		// next resize the appropriate internal lists.
		fItems.setSize(height);
		// The lookup is replaced, so all earlier ids are dropped; its capacity is height × 1.5, so
		// 100 gives 150.
		fItems.setSize(0);

		fVisibleItems.setSize(height);
		fVisibleItems.setSize(0);

		fItemLookup = new IntHashtable((int)((float)height * 1.5));
	}

	// setAt affects the top-level nodes only.
	public void setAt(int index, Object data, boolean isBranch) {
		// No rows are added here, so the table must already have row index, for example after
		// setHeight. The node goes to the same index in fItems and fVisibleItems, which keeps them
		// aligned only while no top-level node is expanded.
		TreeNode node = new TreeNode(getUniqueId(), null, data, isBranch);

		fItems.insert(index, node);

		fItemLookup.put(node.getId(), node);

		TableData tableData = getTable().getData();

		synchronized (fVisibleItems) {
			fVisibleItems.insert(index, node);
		}

		if (data instanceof Object[]) {
			Object[] result2 = (Object[])data;
			for (int i = 0; ((i < tableData.getWidth()) && (i < result2.length)); i++) {
				tableData.setData(index, i, result2[i]);
			}
		} else
			tableData.setData(index, 0, data);
	}
}
