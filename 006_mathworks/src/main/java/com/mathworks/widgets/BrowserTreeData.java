package com.mathworks.widgets;

import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.services.Browseable;
import com.mathworks.services.BrowseableEvent;
import com.mathworks.services.BrowseableListener;
import com.mathworks.util.ObjBuffer;

import java.awt.Component;
import java.awt.Rectangle;
import java.beans.BeanInfo;
import java.beans.Introspector;

/**
 * The <b><code>BrowserTreeData</code></b> class implements
 * a hierarchical view of the Browseable items contained under
 * the browseable given as the root of the tree.
 */
class BrowserTreeData extends TreeData
{
    /**
     * The root has no entry of its own. Its children are shown at depth 0 with a null parent, and
     * getIndex(fRoot) is always -1.
     */
    private Browseable      fRoot;
    /**
     * BrowserEntry objects in display order, so row i of the table is fItems entry i. The visible
     * descendants of an entry always follow it directly, each with a greater depth, and that run
     * ends at the first entry of equal or lower depth. Every method below relies on this.
     */
    private ObjBuffer       fItems;
    private BrowseableHandler   fHandler;

    BrowserTreeData(Table table, Browseable rootContents)
    {
        super(table);

        fRoot = rootContents;
        fItems = new ObjBuffer();
        fHandler = new BrowseableHandler();

        // Each BrowserEntry also registers this handler on its own item, so one handler receives
        // events for the root and for every displayed node.
        fRoot.addBrowseableListener(fHandler);
    }

    /**
     * Inserting items is not supported.
     * @return Always -1.
     */
    public int insertItem(int pos, int depth, Object item, boolean isBranch)
    {
        return -1;
    }

    /**
     * Not supported; does nothing.
     */
    public void setItem(int pos, Object newItem)
    {
    }

    /**
     * Not supported; always returns <code>null</code>.
     */
    public Object getItem(int pos)
    {
        return null;
    }

    /**
     * Not supported; does nothing.
     */
    public void setItem(int pos, int id, Object newItem)
    {
    }

    /**
     * Not supported; always returns <code>null</code>.
     */
    public Object getItem(int pos, int id)
    {
        return null;
    }
    
    /**
     * Return the depth of the deepest item visible in the table.
     */
    public int getMaxDepth()
    {
        // Returns 0 when nothing is displayed.
        int depth = 0;

        for (int i = 0; i < fItems.length(); i++)
        {
            BrowserEntry entry = getEntry(i);
            
            if (entry.getDepth() > depth)
                depth = entry.getDepth();
        }

        return depth;
    }
    
    /**
     * Return the depth of the item at the given position
     */
    public int getDepth(int itemID)
    {
        // Out-of-range ids report depth 0. The scanning loops in getNextSibling and getChildren
        // depend on this to stop at the end of the list.
        int depth = 0;

        if (validItem(itemID))
            depth = getEntry(itemID).getDepth();

        return depth;
    }

    /**
     * Return whether the item at the given position is expanded
     */
    public boolean isExpanded(int itemID)
    {
        boolean isExpanded = false;

        if (validItem(itemID))
            isExpanded = getEntry(itemID).isExpanded();

        return isExpanded;
    }

    /**
     * Return whether the item at the specified position is
     * treated by the data as a branch.
     */
    public boolean isBranch(int itemID)
    {
        boolean isBranch = false;

        if (validItem(itemID))
        {
            Browseable item = getEntry(itemID).getItem();

            isBranch = item.browseableCanHaveChildren();
        }

        return isBranch;
    }

    /**
     * Not supported; does nothing.
     */
    public void setBranch(int itemID, boolean isBranch)
    {
        // Do Nothing
    }

    /**
     * Not supported; does nothing.
     */
    public void removeChildren(int itemID)
    {
        // Do Nothing
    }
    
    /**
     * Return whether the item at the given position has
     * any children items. This does not mean that these
     * children are visible, however. So, their might be 0 children
     * visible for an item while this method returns 'true';
     * <br>
     * Compare also <code>isBranch()</code> which returns true
     * if the item is <b>allowed</b> to have children. 
     */
    public boolean hasChildren(int itemID)
    {
        boolean hasChildren = false;

        if (validItem(itemID))
            hasChildren = getEntry(itemID).getItem().browseableHasChildren();

        return hasChildren;
    }
    
    /**
     * Return the position of the parent of the item 
     * at the specified position or -1
     */
    public int getParent(int itemID)
    {
        int id = -1;

        if (validItem(itemID))
        {
            BrowserEntry parent = getEntry(itemID).getParent();

            if (parent != null)
                id = getEntryIndex(parent);
        }

        return id;
    }

    /**
     * Return the position of the next sibling of the 
     * item at the specified position or -1
     * if the specified item has no next sibling.
     */
    public int getNextSibling(int itemID)
    {
        int id = -1;

        if (validItem(itemID))
        {
            BrowserEntry entry = getEntry(itemID);

            // Whether a sibling exists is decided by the model, not by the rows. A last child
            // returns -1 even when rows follow it.
            if (entry.getItem().browseableNextSibling() != null)
            {
                if (! entry.isExpanded())
                {
                    // If we're collapsed, the next sibling is the next item
                    id = itemID + 1;
                }
                else
                {
                    // We need to iterate...
                    int depth = getDepth(itemID);
        
                    // Skip the expanded subtree. For example, with the item at 3 (depth 1) and its
                    // children at 4 and 5 (depth 2), the result is 6.
                    id = itemID + 1;
                    
                    while (getDepth(id) > depth)
                        id++;
                }
            }
        }
    
        return id;
    }

    /**
     * Return an array of positions of all items
     * which are direct children of the item at the specified
     * position. If the items has no children, or is invalid,
     * an array of length 0 is returned.
     */
    public int[] getChildren(int itemID)
    {
        int[] children = new int[0];

        if (validItem(itemID))
        {
            BrowserEntry entry = getEntry(itemID);
            
            // Should only call this method when item is expanded !!
            if (entry.isExpanded())
            {
                // Size of the children array is the item's child count
                
                children = new int[entry.getItem().browseableChildCount()];
        
                // Now traverse the items between itemID, and itemID's nextPeer
                // and add all those exactly one level deeper to the array
                                                                                
                int depth = getDepth(itemID);
                // The loop stops when the array is full or the subtree ends. Only rows exactly one
                // level deeper are direct children; deeper rows are grandchildren.
                int childPos = 0;
                int id = itemID + 1;
                
                while (childPos < children.length && getDepth(id) > depth)
                {
                    if (getDepth(id) == depth + 1)
                        children[childPos++] = id;
                        
                    id++;
                }
            }
        }
    
        return children;
    }

    /**
     * Not supported; does nothing.
     */
    public void removeAllItems()
    {
        // Do Nothing
    }
    
    /**
     * Not supported; does nothing.
     */
    public void removeItem(int item)
    {
        // Do Nothing
    }
    
    /**
     * Indicate to the data that the item at the
     * given position is expanded by the user.
     * The children of the item are added to the
     * underlying items structure.
     */
    public void expandItem(int itemID)
    {
        if (validItem(itemID))
        {
            BrowserEntry entry = getEntry(itemID);
            
            if (! entry.isExpanded())
            {
                Browseable item = entry.getItem();

                // Add children of item at itemID
                BrowserEntry[] children = new BrowserEntry[item.browseableChildCount()];

                // Only direct children are added, each starting collapsed, which keeps the
                // contiguous-subtree rule. An item with no children is still marked expanded.
                if (children.length > 0)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        Browseable child = item.browseableChild(i);
                    
                        children[i] = new BrowserEntry(child, entry, entry.getDepth() + 1);
                    }
                    
                    insertItems(itemID + 1, children);
                }

                entry.setExpanded(true);
            }
        }
    }

    /**
     * Indicate to the data that the item at the 
     * given position is collapsed by the user.
     * All items below it are removed from the
     * underlying items structure.
     */
    public void collapseItem(int itemID)
    {
        if (validItem(itemID))
        {
            BrowserEntry entry = getEntry(itemID);

            if (entry.isExpanded())
            {
                // Remove all items starting from itemID + 1
                // until we see the next item with the
                // appropriate depth.
                int startPos = itemID + 1;

                if (validItem(startPos))
                {
                    // This must run before setExpanded(false), because nextPeerItem only skips
                    // descendants while the entry is still expanded.
                    int endPos = nextPeerItem(itemID);
    
                    if (endPos > startPos)
                        removeItems(startPos, endPos);
                }
                
                entry.setExpanded(false);
            }            
        }        
    }

    /**
     * Return the ID to be associated with the item at
     * the specified position. This implementation returns
     * <code>itemID</code>.
     */
    public int getItemId(int itemID)
    {
        // The id is the row position, so ids of later rows shift whenever rows are inserted or
        // removed above them.
        return itemID;
    }

    /**
     * Initialize the Data
     */
    void populate()
    {
        // Top-level rows are the root's children at depth 0 with no parent entry, inserted from
        // row 0.
        BrowserEntry[] entries = new BrowserEntry[fRoot.browseableChildCount()];

        for (int i = 0; i < entries.length; i++)
            entries[i] = new BrowserEntry(fRoot.browseableChild(i), null, 0);
            
        insertItems(0, entries);
    }

    private final int getEntryIndex(BrowserEntry entry)
    {
        int i = 0;
        
        // This matches by identity. It returns -1 when the entry is not displayed.
        while (i < fItems.length() && fItems.getAt(i) != entry)
            i++;
            
        if (i == fItems.length())
            i = -1;

        return i;
    }
    
    private final BrowserEntry getEntry(int idx)
    {
        return (BrowserEntry) fItems.getAt(idx);
    }
    
    private final BrowserEntry getEntry(Browseable item)
    {
        BrowserEntry entry = null;
        
        int i = 0;
        
        // An exhaustive search over all items.
        while (validItem(i) && getEntry(i).getItem() != item)
            i++;

        if (validItem(i))
            entry = getEntry(i);

        return entry;
    }
    
    private final int getIndex(Browseable item)
    {
        int i = 0;

        // This matches Browseable items by identity, not equals(), and returns -1 when the item is
        // not displayed.
        while (validItem(i) && getEntry(i).getItem() != item)
            i++;

        if (! validItem(i))
            i = -1;

        return i;
    }
    
    /**
     * Returns the first row after the entry's visible subtree, or entryIdx + 1 when collapsed. The
     * result may equal fItems.length() when the subtree runs to the end. For example, with entry 2
     * expanded and rows 3 and 4 deeper, it returns 5.
     */
    private final int nextPeerItem(int entryIdx)
    {
        // First item AFTER entries children.
        int peerEntry = entryIdx + 1;
        
        if (validItem(peerEntry) && isExpanded(entryIdx))
        {
            int entryDepth = getDepth(entryIdx);
            
            while (validItem(peerEntry) && getDepth(peerEntry) > entryDepth)
                peerEntry++;
        }
        
        return peerEntry; 
    }
    
    /**
     * Return whether a given itemID refers to a valid
     * item in our items list.
     */
    private final boolean validItem(int id)
    {
        return (id >= 0 && id < fItems.length());
    }

    /**
     * Common method used both by this class and the
     * BrowseableHandler class to insert a sub-tree,
     * and do proper eventing.
     */    
    private void insertItems(int firstIdx, BrowserEntry[] subTree)
    {
        TableData tableData = getTable().getData();

        // fItems and the table rows are changed together at the same index, keeping row i and
        // entry i in step. Only column 0 is filled.
        fItems.insert(firstIdx, subTree);
        
        tableData.addRows(firstIdx, subTree.length);

        for (int i = 0; i < subTree.length; i++)
            tableData.setData(firstIdx + i, 0, getDisplayObject(subTree[i].getItem()));        
    }

    /**
     * Remove all items from first to last - 1
     */
    private void removeItems(int first, int last)
    {
        TableData tableData = getTable().getData();
        
        // Entries are disposed while they are still in fItems, since getEntry reads from it.
        // Disposing stops their items from notifying this tree. The range excludes last.
        for (int i = first; i < last; i++)
            getEntry(i).dispose();

        fItems.delete(first, last);

        tableData.removeRows(first, last - first);
    }
    
    private Object getDisplayObject(Browseable item)
    {
        Object result = null;

        // The fallback order is the item's own display object, then an image resource keyed by the
        // data object's class name with a label, then the string "null". A cell never receives
        // null.
        if (item != null)
        {
            result = item.browseableDisplayObject();
            
            if (result == null)
            {
                Object dataObject = item.browseableDataObject();
            
                if (dataObject != null)
                {
                    result = new LabeledImageResource(dataObject.getClass().getName(),
                                                getLabel(item));
                }
            }
        }

        if (result == null)
            result = "null";
       
        return result;
    }
    
    private String getLabel(Browseable item)
    {
        String label = "";
        
        // This is only reached with a non-null data object, since getDisplayObject checks it
        // first.
        Object dataObject = item.browseableDataObject();

        if (dataObject instanceof BrowserInfo)
            label = ((BrowserInfo) dataObject).getBrowserLabel();
        else if (dataObject instanceof Component)
            label = ((Component) dataObject).getName();
        
        // An empty or missing label falls back to the bean display name.
        if (label == null || label.equals(""))
            label = getBeanName(dataObject);

        return label;
    }

    private String getBeanName(Object dataObject)
    {
        BeanInfo info = null;
        
        String objName = "";

        try
        {
            info = Introspector.getBeanInfo(dataObject.getClass());
        }
        catch (Exception ex)
        {
        }
        
        if (info != null)
        {
            objName = info.getBeanDescriptor().getDisplayName(); 
        }
        else
        {
            objName = dataObject.getClass().getName();
            // Strips the package, so "java.awt.Button" gives "Button". A class with no package
            // keeps its full name, because lastIndexOf returns -1.
            objName = objName.substring(objName.lastIndexOf('.') + 1);
        }
            
        return objName; 
    }
    
    private class BrowseableHandler implements BrowseableListener
    {
        public void childAdded(BrowseableEvent event)
        {
            Browseable parent = event.getSource();
            
            int parentEntryIdx = getIndex(parent);

            // First, we have to refresh the display....
            // This will show any hierarchy changes that
            // may have occured.
            if (validItem(parentEntryIdx))
            {
                // The parent's row is repainted even when it is collapsed, so a change in whether
                // it has children shows up.
                Rectangle cellBounds = getTable().getCellBounds(parentEntryIdx, -3);
                
                getTable().repaint(cellBounds.x,
                                   cellBounds.y,
                                   cellBounds.width,
                                   cellBounds.height);
            }

            // Rows are added only when the new children are visible, meaning under the root or
            // under a displayed, expanded entry. Otherwise expandItem picks them up later.
            if (parent == fRoot ||
                (validItem(parentEntryIdx) && isExpanded(parentEntryIdx)))
            {
                // Add some entry in the list...
                int idx;

                // Position 0 means insertion directly after the parent,
                // otherwise just get the prev siblings position.
                if (event.getPosition() == 0)
                    idx = parentEntryIdx + 1;
                else
                    idx = getIndex(parent.browseableChild(event.getPosition() - 1)) + 1;
                
                // But now: A new child of parentEntry has to
                // go AFTER the previous sibling's children, if it does
                // have children.
                if (idx > parentEntryIdx + 1 && isExpanded(idx - 1))
                    idx = nextPeerItem(idx - 1);
                
                Browseable[] items = event.getItems();
                BrowserEntry[] entries = new BrowserEntry[items.length];

                BrowserEntry parentEntry = (parent == fRoot) ? null : getEntry(parentEntryIdx);
                
                int depth = (parentEntry == null) ? 0 : parentEntry.getDepth() + 1;

                for (int i = 0; i < entries.length; i++)
                    entries[i] = new BrowserEntry(items[i], parentEntry, depth);

                insertItems(idx, entries);
            }
        }
        
        public void childRemoved(BrowseableEvent event)
        {
            // We have received a list of items that have been removed
            // under some node. The node they have been removed from is not known.
            // So, find the items in our items list, and remove them
            // accordingly.
            Browseable[] items = event.getItems();
            
            for (int i = 0; i < items.length; i++)
            {
                // Items that are not displayed give -1 and are skipped.
                int itemIdx = getIndex(items[i]);
                
                // Remove the item together with its visible children.
                // This can be
                // 1. a collapsed item
                // 2. an expanded item
                
                if (validItem(itemIdx))
                {
                    // The item and its visible descendants are removed as one contiguous range.
                    int nextSibling = (isExpanded(itemIdx)) ? nextPeerItem(itemIdx): itemIdx + 1;

                    removeItems(itemIdx, nextSibling);
                }
            }
        }

        public void childChanged(BrowseableEvent event)
        {
            Browseable[] items = event.getItems();
            
            for (int i = 0; i < items.length; i++)
            {
                int idx = getIndex(items[i]);

                if (validItem(idx))
                {
                    TableData tableData = getTable().getData();

                    // Only column 0 is refreshed. Rows for items that are not displayed are left
                    // alone.
                    tableData.setData(idx,
                                      0,
                                      getDisplayObject(items[i]));
                }

                // Else: event source not displayed...
            }
        }

        public void transactionStarted(BrowseableEvent event)
        {
            // do nothing
        }
        
        public void transactionEnded(BrowseableEvent event)
        {
            // do nothing
        }
    }
    
    private class BrowserEntry
    {
        private Browseable fItem;
        private BrowserEntry fParent;
        private int fDepth;
        private boolean fExpanded;
        
        BrowserEntry(Browseable item, BrowserEntry parent, int depth)
        {
            fItem = item;
            fParent = parent;
            fDepth = depth;
            fExpanded = false;

            // Every entry listens through the shared handler. Removal must go through dispose(),
            // which removeItems does, or the listener stays attached.
            fItem.addBrowseableListener(fHandler);
        }

        /**
         * Called when disposing the item
         */
        void dispose()
        {
            fItem.removeBrowseableListener(fHandler);
        }
        
        Browseable getItem()
        {
            return fItem; 
        }

        BrowserEntry getParent()
        {
            return fParent;
        }
        
        int getDepth()
        {
            return fDepth;
        }
        
        boolean isExpanded()
        {
            return fExpanded;
        }
                
        void setExpanded(boolean expanded)
        {
            fExpanded = expanded;
        } 
    }
}
