package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * tagged field handling (e.g. to determine if a item has tagged children).</p>
 */
class VRTreeItemNode extends VRTreeItem {
    /** Designates whether the item is tagged or not.*/
    private boolean fTagged= false;

    /** Tagged icon name .*/
    private final static String sTaggedIconName= "tagged";
    /** Untagged icon name.*/
    private final static String sUntaggedIconName= "untagged";

    /**Constructor for VRTreeItemNode.*/
    protected VRTreeItemNode(String name, String type) {
    	super(name, type);
    }

    /**
     * The icon follows the tag, which VRTree sets on named nodes and on nodes with tagged
     * descendants.
     */
    @Override
    protected String getBaseIconName() { return fTagged ? sTaggedIconName : sUntaggedIconName; }

    /**Returns a True if this item is tagged and False if it is not.*/
    @Override
    public boolean isTagged() { return fTagged; }

    /**Sets the tag on this item to the supplied tag.*/
    @Override
    public void setTagged(boolean k) { fTagged= k; }
}
