package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * prototype rendering.</p>
 */
class VRTreeItemProto extends VRTreeItem
{
    /** Icon name used to display a prototype icon.*/
    private final static String sIconName= "proto";

    /**Constructs a VRTreeItemProto item from the supplied name.*/
    protected VRTreeItemProto(String name) { super(name, null); }

    /**Returns the string associated with this VRTreeItemProto item's icon.*/
    @Override
    protected String getBaseIconName() { return sIconName; }
}
