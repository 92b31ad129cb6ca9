package com.mathworks.mwt.table;

import com.mathworks.util.ObjBuffer;

/**
 *  This class represents a Tree Node. A tree node stores a unique id number,
 *  is linked to a parent, and stores an array of it's children. It also
 *  stores depth and the affiliated data of the node. The TreeNode is initally
 *  closed.
 */
public class TreeNode {

    /**
     * The id is stored as given. Nothing here checks that it is unique.
     */
    private int fId;
    private Object fData;
    private TreeNode fParent;
    private ObjBuffer fChildren;
    private int fDepth;
    private boolean fBranch;
    private boolean fExpanded;
    private boolean fCollapsing;

    /**
     *  The Default Constructor.
     *
     *  @param id        tree node's id number
     *
     *  @param parent    the parent of this tree node
     *
     *  @param data      the object data at this node of the Tree model
     *
     *  @param isBranch  determines whether or not the node gets an expand
     *                   collapse icon.
     */

    public TreeNode(int id, TreeNode parent, Object data, boolean isBranch ) {
        fId = id;
        fData = data;
        // The constructor does not add this node to the parent's children. The caller must do that
        // separately.
        fParent = parent;
        fChildren = new ObjBuffer();
        fChildren.setGrowthMode(2);
        if (fParent != null) {
            // Depth is fixed at construction as the parent's depth plus one (root 0, child 1,
            // grandchild 2). The parent cannot be changed afterwards.
            fDepth = fParent.getDepth() + 1;
        } else {
            fDepth = 0;
        }
        fBranch = isBranch;
        // Every node starts collapsed and not collapsing, whether or not it is a branch.
        fExpanded = false;
    }

    /**
     *  Query the tree node's id number.
     */
    public int getId() {
        return fId;
    }

    /**
     *  Query the parent of this tree node.
     */
    public TreeNode getParent() {
        return fParent;
    }

    /**
     *  Query the children of this tree node.
     */
    public ObjBuffer getChildren() {
        // This returns the live buffer, so changes made through it alter this node's children
        // directly.
        return fChildren;
    }

    /**
     *  Query the depth of this tree node.
     */
    public int getDepth() {
        return fDepth;
    }

    /**
     *  Determine whther the node gets an expand collapse icon.
     */
    public boolean isBranch() {
        return fBranch;
    }

    /**
     *  Set the flag that determines whether or not the node gets an expand 
     *  collapse icon.
     *
     *  @param isBranch boolean that determines whether or not the node gets 
     *                  an expand collapse icon
     */
    public void setIsBranch( boolean isBranch ) {
        fBranch = isBranch;
    }

    /**
     *  Returns true if the node is expanded.
     */
    public boolean isExpanded() {
        return fExpanded;
    }

    /**
     *  Set the flag that determines whether or not the node is expanded.
     *
     *  @param expanded boolean that determines whether or not the node
     *                  is expanded.
     */
    public void setExpanded( boolean expanded ) {
        fExpanded = expanded;
    }

    /**
     *  Query the data object associated with this tree node.
     */
    public Object getData() {
        return fData;
    }

    /**
     *  Set the data object associated with this tree node.
     *
     *  @param data data object assigned to this node.
     */
    public void setData(Object data) {
        fData = data;
    }

    /**
     *  Returns true if node is in a collapsing state.
     */
    boolean isCollapsing() {
        return fCollapsing;
    }

    /**
     *  Set the flag that determines whther or not the node is currently 
     *  collapsing.
     *
     *  @param collapsing boolean that determines whether or not the node is 
     *                    currently collapsing.
     */
    void setIsCollapsing( boolean collapsing ) {
        fCollapsing = collapsing;
    }
}
