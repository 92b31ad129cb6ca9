/*
 * Presents a tree of LOTreeViewNode objects inside an MWTList, keeping list rows only for nodes
 * whose ancestors are all expanded. Each node's id doubles as its list item id, and fNodeLookup
 * maps those ids back to nodes; fNextId hands out ids, and fTopLevelNodes keeps the roots in
 * order. The view listens to itself: expand and collapse events reach expandItem or collapseItem,
 * which flip the node's expanded flag. The node then calls back setNodeExpanded to add or remove
 * child rows before icons are refreshed. Selected nodes are walked with a first/next cursor held
 * in fNextSelectedNodeId.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

public class LOTreeView extends MWTList implements MWTListListener
{
    private static final String MWT_RES = "/com/mathworks/mwt/resources/";
    private static final int DEFAULT_ROWS = 10;
    private static final int MIN_ROWS = 3;
    private static final int PREF_WIDTH = 175;
    private static final int MIN_WIDTH = 50;
    private static final int LEAF = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;

    private MWImageResource fLeafIcon;
    private MWImageResource fClosedIcon;
    private MWImageResource fOpenIcon;
    private MWImageResource fRootIcon;
    private LOEvents fEvents;

    // Note that not all the instance variables can be saved by the serialization
    // mechanism
    private transient Vector fTopLevelNodes;
    /**
     * Transient, so a deserialized view starts with these at null or 0 until setNodes recreates
     * the vector and table and resets the counter.
     */
    private transient Hashtable fNodeLookup;
    private transient int fNextId;
    /**
     * -1 means no selection walk is in progress, so getNextSelectedNode restarts from the first
     * selected item.
     */
    private transient int fNextSelectedNodeId;

    public LOTreeView()
    {
        // Open and closed icons start from the same folder image, so a branch's picture does not
        // change on expand until one of them is replaced.
        super(true, true);
        fTopLevelNodes = new Vector();
        fNodeLookup = new Hashtable();
        fLeafIcon = new MWImageResource(MWT_RES + "document.gif");
        fClosedIcon = new MWImageResource(MWT_RES + "folderwin.gif");
        fOpenIcon = new MWImageResource(MWT_RES + "folderwin.gif");
        fRootIcon = new MWImageResource(MWT_RES + "diskwin.gif");
        fNextId = 0;
        fEvents = new LOEvents(this);
        fNextSelectedNodeId = -1;
        addMWTListListener(this);
    }

    // Not part of custom LOTreeView interface -- automatically called when events property is
    // set -- do not call directly.
    public void setEvents(LOEvents events)
    {
        // Unwires the outgoing events object before replacing it and wires the incoming one
        // afterward; null on either side is skipped.
        if (fEvents != null)
        {
            fEvents.unwireEvents();
        }

        fEvents = events;

        if (fEvents != null)
        {
            fEvents.wireEvents();
        }
    }

    // Not part of custom LOTreeView interface -- automatically called when events property is
    // retrieved -- do not call directly.
    public LOEvents getEvents()
    {
        return fEvents;
    }

    public LOTreeViewNode getFirstSelectedNode()
    {
        LOTreeViewNode selectedNode = null;
        // The first selected id becomes the cursor for getNextSelectedNode; -1 from the list means
        // nothing is selected, and null is returned.
        fNextSelectedNodeId = getFirstSelectedItem();
        if (fNextSelectedNodeId != -1)
        {
            selectedNode = (LOTreeViewNode)fNodeLookup.get(new Integer(fNextSelectedNodeId));
        }
        return selectedNode;
    }

    public LOTreeViewNode getNextSelectedNode()
    {
        LOTreeViewNode retNode = null;

        // If getFirstSelectedNode() wasn't called first, just call it
        // so that fNextSelectedNodeId is initialized properly
        if (fNextSelectedNodeId == -1)
        {
            retNode = getFirstSelectedNode();
        }
        else
        {
            // Example: with items 4 and 7 selected, the first call gives 4 and the next gives 7.
            // The call after that gets -1 and returns null, and a further call starts over at 4
            // because the cursor is back at -1.
            fNextSelectedNodeId = getNextSelectedItem(fNextSelectedNodeId);
            if (fNextSelectedNodeId != -1)
            {
                retNode = (LOTreeViewNode)fNodeLookup.get(new Integer(fNextSelectedNodeId));
            }
        }

        return retNode;
    }

    public Dimension getPreferredSize()
    {
        // Ten rows plus 2 pixels; with a cell height of 16 this is 175 by 162, and the three-row
        // minimum below is 50 by 50.
        return new Dimension(PREF_WIDTH, DEFAULT_ROWS * getCellHeight() + 2);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(MIN_WIDTH, MIN_ROWS * getCellHeight() + 2);
    }

    private void initialPopulate()
    {
        LOTreeViewNode root1;
        LOTreeViewNode branch1;

        // Builds 3 roots, each with 3 expandable branches of 3 leaves, for 39 nodes in all.
        // Because nodes start collapsed, only the 3 root rows enter the list.
        for (int r = 1; r < 4; r++)
        {
            root1 = addNode("Root " + r, true, null);
            for (int b = 1; b < 4; b++)
            {
                branch1 = addNode("Branch " + b, true, root1);
                for (int l = 1; l < 4; l++)
                {
                    addNode("Leaf " + l, false, branch1);
                }
            }
        }
    }

    private void updateIcons()
    {
        // Walks the rows now in the list, so only visible nodes are touched. Root rows are skipped
        // because setRootIcon sets their icons separately, and a null resource clears a row's
        // icon.
        int curId = getFirstItem();
        while (curId != -1)
        {
            LOTreeViewNode node = (LOTreeViewNode)fNodeLookup.get(new Integer(curId));
            if (node != null && node.getParent() != null)
            {
                if (!node.getHasChildren())
                {
                    if (fLeafIcon != null)
                    {
                        setItemIcon(curId, fLeafIcon.getImage(this));
                    }
                    else
                    {
                        setItemIcon(curId, null);
                    }
                }
                else if (node.isExpanded())
                {
                    if (fOpenIcon != null)
                    {
                        setItemIcon(curId, fOpenIcon.getImage(this));
                    }
                    else
                    {
                        setItemIcon(curId, null);
                    }
                }
                else if (!node.isExpanded())
                {
                    if (fClosedIcon != null)
                    {
                        setItemIcon(curId, fClosedIcon.getImage(this));
                    }
                    else
                    {
                        setItemIcon(curId, null);
                    }
                }
            }
            curId = getNextItem();
        }
    }

    public LOTreeViewNode[] getNodes()
    {
        LOTreeViewNode[] nodes = new LOTreeViewNode[fTopLevelNodes.size()];
        for (int i = 0; i < nodes.length; i++)
        {
            nodes[i] = (LOTreeViewNode)fTopLevelNodes.elementAt(i);
        }
        return nodes;
    }

    // Not part of custom LOTreeView interface -- automatically called when
    // the list is rebuilt -- do not call directly.
    public void setNodes(LOTreeViewNode[] nodes)
    {
        // Discards all ids, lookups and rows, then numbers nodes depth-first from 0. Example:
        // roots A (children A1, A2) and B get A=0, A1=1, A2=2, B=3, because addNodeToHashtable
        // numbers A's whole subtree before the loop reaches B.
        fTopLevelNodes = new Vector();
        fNodeLookup = new Hashtable();
        removeAll();
        fNextId = 0;

        LOTreeViewNode node;
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                node = nodes[i];
                node.setId(fNextId++);
                fTopLevelNodes.addElement(node);
                addNodeToHashtable(node);

                // Only root rows are added here, with -1 as the top-level parent; an expanded root
                // is twisted, and expand inserts its visible descendants recursively.
                add(-1, node.getId(), node.getText(), getIcon(node), node.getHasChildren());
                if (node.isExpanded())
                {
                    setItemTwisted(node.getId(), true);
                    expand(node.getId());
                }
            }
        }
    }

    // Registers the node and assigns ids to all of its descendants
    private void addNodeToHashtable(LOTreeViewNode node)
    {
        // Each child gets its id before the recursive call, so it is stored under that new id
        // before its own children are numbered.
        if (node != null)
        {
            fNodeLookup.put(new Integer(node.getId()), node);

            Vector children = node.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                ((LOTreeViewNode)children.elementAt(i)).setId(fNextId++);
                addNodeToHashtable(((LOTreeViewNode)children.elementAt(i)));
            }
        }
    }

    public MWImageResource getRootIcon()
    {
        return fRootIcon;
    }

    public void setRootIcon(MWImageResource icon)
    {
        fRootIcon = icon;
        updateIcons();
        // updateIcons skips parentless rows, so each root's icon is set here.
        for (int i = 0; i < fTopLevelNodes.size(); i++)
        {
            LOTreeViewNode root = (LOTreeViewNode)fTopLevelNodes.elementAt(i);
            setItemIcon(root.getId(), getIcon(root));
        }
    }

    public MWImageResource getLeafIcon()
    {
        return fLeafIcon;
    }

    public void setLeafIcon(MWImageResource icon)
    {
        fLeafIcon = icon;
        updateIcons();
    }

    public MWImageResource getOpenIcon()
    {
        return fOpenIcon;
    }

    public void setOpenIcon(MWImageResource icon)
    {
        fOpenIcon = icon;
        updateIcons();
    }

    public MWImageResource getClosedIcon()
    {
        return fClosedIcon;
    }

    public void setClosedIcon(MWImageResource icon)
    {
        fClosedIcon = icon;
        updateIcons();
    }

    // Used by public addNode methods and during initial populate, but will
    // not be used in setNodes
    public void addNode(LOTreeViewNode node, LOTreeViewNode parent)
    {
        int parentId = -1;
        // The lookup key, the list row id and the node's id all use the current fNextId, which
        // advances only at the end, so the three stay equal.
        fNodeLookup.put(new Integer(fNextId), node);

        if (parent != null)
        {
            parent.add(node);
            parentId = parent.getId();
        }
        else
        {
            fTopLevelNodes.addElement(node);
        }

        // Tested after linking to the parent, so a child of a collapsed or hidden parent gets no
        // row now; expand adds it once the parent opens.
        if (isNodeVisible(node))
        {
            add(parentId, fNextId, node.getText(), getIcon(node), node.getHasChildren());
        }
        node.setOwner(this);
        node.setId(fNextId++);
    }

    public LOTreeViewNode addNode(String text, boolean hasChildren, LOTreeViewNode parent)
    {
        LOTreeViewNode node = new LOTreeViewNode(text, hasChildren);
        addNode(node, parent);
        return node;
    }

    public void removeNode(LOTreeViewNode node)
    {
        if (node != null)
        {
            // Must be read before detaching: once its parent is cleared, the node looks like a
            // root, and isNodeVisible would report true.
            boolean visible = isNodeVisible(node);
            int id = node.getId();
            LOTreeViewNode parent = node.getParent();

            if (parent != null)
            {
                parent.remove(node);
            }
            else
            {
                fTopLevelNodes.removeElement(node);
            }

            if (visible)
            {
                removeDescendants(id);
                remove(id);
            }
        }
    }

    private Image getIcon(LOTreeViewNode node)
    {
        Image icon = null;
        if (node != null)
        {
            // Roots get fRootIcon; for other nodes, the hasChildren flag rather than the actual
            // child count selects the leaf image, and the expanded flag picks open or closed.
            if (node.getParent() == null)
            {
                if (fRootIcon != null)
                {
                    icon = fRootIcon.getImage(this);
                }
            }
            else if (!node.getHasChildren() && fLeafIcon != null)
            {
                icon = fLeafIcon.getImage(this);
            }
            else if (node.isExpanded() && fOpenIcon != null)
            {
                icon = fOpenIcon.getImage(this);
            }
            else if (!node.isExpanded() && fClosedIcon != null)
            {
                icon = fClosedIcon.getImage(this);
            }
        }
        return icon;
    }

    private boolean isNodeVisible(LOTreeViewNode node)
    {
        boolean visible = false;

        if (node != null)
        {
            // A node is visible only if every ancestor up to a root is expanded. Example: under an
            // expanded root, a collapsed branch is visible but its leaves are not.
            LOTreeViewNode parent = node.getParent();

            if (parent == null)
            {
                // If parent is null, then it is a root node, and it is always visible
                visible = true;
            }
            else if (parent.isExpanded())
            {
                visible = isNodeVisible(parent);
            }
        }
        return visible;
    }

    public void makeNodeVisible(LOTreeViewNode node)
    {
        // The recursion reaches the nearest visible ancestor first and expands parents on the way
        // back down, so each parent already has a row when it opens.
        if (node != null && !isNodeVisible(node))
        {
            LOTreeViewNode parent = node.getParent();

            makeNodeVisible(parent);

            if (isNodeVisible(parent))
            {
                parent.setExpanded(true);
            }
        }
    }

    void setNodeExpanded(LOTreeViewNode node, boolean expand)
    {
        // Called from LOTreeViewNode.setExpanded after the flag changes; a hidden node has no row,
        // so only its flag is kept, and its rows are built when an ancestor later expands.
        if (isNodeVisible(node))
        {
            if (expand)
            {
                expand(node.getId());
            }
            else
            {
                collapse(node.getId());
            }
        }
    }

    // This method assumes that all parent nodes already exist in the
    // list
    private void expand(int id)
    {
        // Twists the row, appends each child row under id, and recurses into children whose flag
        // is still expanded, so reopening a branch restores the open subtrees inside it.
        LOTreeViewNode node = (LOTreeViewNode)fNodeLookup.get(new Integer(id));

        if (node != null)
        {
            Vector children = node.getChildren();

            if (!isItemTwisted(id))
            {
                setItemTwisted(id, true);
            }

            for (int i = 0; i < children.size(); i++)
            {
                LOTreeViewNode child = (LOTreeViewNode)children.elementAt(i);
                add(id, child.getId(), child.getText(), getIcon(child), child.getHasChildren());

                if (child.isExpanded())
                {
                    expand(child.getId());
                }
            }
        }
    }

    private void collapse(int id)
    {
        LOTreeViewNode node = (LOTreeViewNode)fNodeLookup.get(new Integer(id));

        if (node != null)
        {
            if (isItemTwisted(id))
            {
                setItemTwisted(id, false);
            }

            // Only rows go; descendants keep their expanded flags, which expand later uses to
            // rebuild the same open state.
            removeDescendants(id);
        }
    }

    // Not part of custom LOTreeView interface -- internal use only
    public void expandItem(MWTListEvent expandEvent)
    {
        int id = expandEvent.getItemId();
        LOTreeViewNode node = (LOTreeViewNode)fNodeLookup.get(new Integer(id));
        boolean wasVisible = isVisible();

        // The list stays hidden while the flag and icons change, and is shown again only if it was
        // visible before.
        if (wasVisible)
        {
            setVisible(false);
        }

        if (node != null)
        {
            // setExpanded calls back setNodeExpanded, which adds the child rows before updateIcons
            // runs; a flag that is already true changes nothing.
            node.setExpanded(true);
        }

        updateIcons();

        if (wasVisible)
        {
            setVisible(true);
        }
    }

    // Not part of custom LOTreeView interface -- internal use only
    public void collapseItem(MWTListEvent collapseEvent)
    {
        int id = collapseEvent.getItemId();
        LOTreeViewNode node = (LOTreeViewNode)fNodeLookup.get(new Integer(id));
        boolean wasVisible = isVisible();

        if (wasVisible)
        {
            setVisible(false);
        }

        if (node != null)
        {
            node.setExpanded(false);
        }

        updateIcons();

        if (wasVisible)
        {
            setVisible(true);
        }
    }

    // Not part of custom LOTreeView interface -- required to meet MWTListListener interface spec
    public void scrollList(MWTListEvent scrollEvent)
    {
    }
}
