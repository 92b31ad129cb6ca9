package com.mathworks.toolbox.matlab.guide.lowidgets;

import java.util.Vector;

/**
 * A tree node that holds text, expand state, a parent link, children and the id its LOTreeView
 * assigns. The hasChildren flag is set separately from the actual children list.
 */
public class LOTreeViewNode
{
    private String fText;
    private boolean fHasChildren;
    private boolean fExpanded;
    private LOTreeViewNode fParent;
    private Vector fChildren;
    private LOTreeView fOwner;
    private int fId;

    public LOTreeViewNode(String text, boolean hasChildren)
    {
        fText = text;
        fHasChildren = hasChildren;
        fExpanded = false;
        fOwner = null;
        fParent = null;
        fChildren = new Vector();
    }

    /**
     * Finds the next node that it can find.  First checks its children, then its siblings, then its parent's
     * siblings.
     *
     * @return  Returns the next node or null if can't find anymore.
     */
    public LOTreeViewNode nextNode()
    {
        // The walk is pre-order: first child, then next sibling, then the nearest ancestor's next
        // sibling.
        return nextNode(true);
    }

    /**
     * Finds the next node that it can find.
     *
     * @param  checkingChildren  if true, this node's children will be checked first (the most recursive way will
     *                           occur).  Also, this method acknowledges that if a node has children, all of its
     *                           siblings and all of its parent node's siblings are implicitly accounted for.
     * @return  Returns the next node or null if can't find anymore.
     */
    private LOTreeViewNode nextNode(boolean checkingChildren)
    {
        LOTreeViewNode nextNode = null;

        // When checkingChildren is false, an ancestor already passed through is not entered again,
        // and the walk moves on to its next sibling.
        if (checkingChildren && fChildren.size() > 0)
        {
            nextNode = (LOTreeViewNode)fChildren.elementAt(0);
        }
        else
        {
            nextNode = nextSibling();
            if (fParent != null && nextNode == null)
            {
                // Ask the parent for its next node.
                nextNode = fParent.nextNode(false);
            }
        }
        return nextNode;
    }

    private LOTreeViewNode nextSibling()
    {
        LOTreeViewNode nextSibling = null;
        LOTreeViewNode[] siblings = null;

        // A top-level node with no owner has no siblings, so the walk ends after it.
        if (fParent == null && fOwner != null)
        {
            // Owner treats top-level nodes as children.
            siblings = fOwner.getNodes();
        }
        else if (fParent != null)
        {
            // Parent is OK for siblings.
            siblings = fParent.getChildrenAsArray();
        }
        if (siblings != null)
        {
            int i=0;
            // Matching is by identity. If this node is not in the array, i reaches the length and
            // null is returned.
            while (i < siblings.length && siblings[i] != this)
            {
                i++;
            }
            // i must be the index of this node relative to its parent now.

            if (i < siblings.length - 1)
            {
                nextSibling = siblings[i + 1];
            }
        }
        return nextSibling;
    }

    public LOTreeView getOwner()
    {
        return fOwner;
    }

    public void setOwner(LOTreeView owner)
    {
        fOwner = owner;
    }

    public int getId()
    {
        return fId;
    }

    // Not part of custom LOTreeView interface -- internal use only.
    public void setId(int id)
    {
        fId = id;
    }

    public String getText()
    {
        return fText;
    }

    public void setText(String text)
    {
        fText = text;
    }

    public boolean getHasChildren()
    {
        return fHasChildren;
    }

    public void setHasChildren(boolean hasChildren)
    {
        fHasChildren = hasChildren;
    }

    public boolean isExpanded()
    {
        return fExpanded;
    }

    public void setExpanded(boolean expanded)
    {
        // Unchanged values are ignored, so the owner is not asked to add or remove the same items
        // twice.
        if (expanded != fExpanded)
        {
            fExpanded = expanded;
            if (fOwner != null)
            {
                fOwner.setNodeExpanded(this, fExpanded);
            }
        }
    }

    public LOTreeViewNode getParent()
    {
        return fParent;
    }

    // Not part of custom LOTreeView interface -- internal use only.
    void setParent(LOTreeViewNode newParent)
    {
        fParent = newParent;
    }

    public LOTreeViewNode[] getChildrenAsArray()
    {
        // This is a copy, so changing the array does not change the node.
        LOTreeViewNode[] childArray = new LOTreeViewNode[fChildren.size()];
        for (int i = 0; i < childArray.length; i++)
        {
            childArray[i] = (LOTreeViewNode)fChildren.elementAt(i);
        }
        return childArray;
    }

    public Vector getChildren()
    {
        // This is the live vector. Adding to it directly skips setParent.
        return fChildren;
    }

    void add(LOTreeViewNode child)
    {
        if (child != null)
        {
            fChildren.addElement(child);
            // The parent link is set here, while the id and owner are left untouched.
            child.setParent(this);
        }
    }

    void insert(LOTreeViewNode child, int index)
    {
        if (child != null)
        {
            // An index outside 0 to size throws ArrayIndexOutOfBoundsException.
            fChildren.insertElementAt(child, index);
            child.setParent(this);
        }
    }

    void remove(LOTreeViewNode child)
    {
        // A node that is not a child is ignored, and its parent link is left alone.
        if (fChildren.contains(child))
        {
            fChildren.removeElement(child);
            child.setParent(null);
        }
    }
}
