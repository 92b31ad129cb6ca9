package com.mathworks.mwt.table;

/** What the tree column of a table shows for a row: branch or leaf, expanded, has children, depth. */
public class TreeCellData {
    private boolean fBranch;
    private boolean fExpanded;
    private boolean fHasChildren;
    private int fDepth;

    public boolean isBranch() {
        return fBranch;
    }

    public void setBranch(boolean branch) {
        fBranch = branch;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        fExpanded = expanded;
    }

    public boolean getHasChildren() {
        return fHasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        fHasChildren = hasChildren;
    }

    public int getDepth() {
        return fDepth;
    }

    public void setDepth(int depth) {
        fDepth = depth;
    }
}
