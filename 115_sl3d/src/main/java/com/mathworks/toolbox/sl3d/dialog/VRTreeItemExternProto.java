package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * external prototype rendering.</p>
 */
class VRTreeItemExternProto extends VRTreeItem
{
    /** Icon name associated with an external prototype element.*/
    private final static String sIconName= "externproto";

    /**Constructs a VRTreeItemExternProto item from the supplied name.*/
    protected VRTreeItemExternProto(String name) { super(name, null); }

    /**Returns the string associated with this VRTreeItemExternProto item's icon.*/
    @Override
    protected String getBaseIconName() { return sIconName; }
}
