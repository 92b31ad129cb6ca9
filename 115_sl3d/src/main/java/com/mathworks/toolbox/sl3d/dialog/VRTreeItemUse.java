package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * reference rendering.</p>
 */
class VRTreeItemUse extends VRTreeItem
{
    /** Icon name of a noderef.*/
    private final static String sIconName= "noderef";

    /**Constructs a VRTreeItemUse item from the supplied name.*/
    public VRTreeItemUse(String name) { super("USE " + name, null);  }

    /**Returns the string associated with this VRTreeItemUse item's icon.*/
    @Override
    protected String getBaseIconName() { return sIconName; }
}
