package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * route rendering.</p>
 */
class VRTreeItemRoute extends VRTreeItem
{
    /** Icon associated with a route icon.*/
    private final static String sIconName= "route";

    /**Constructs a VRTreeItemRoute item from the supplied name.*/
    protected VRTreeItemRoute(String name) { super(name, null);  }

    /**Returns the string associated with this VRTreeItemRoute item's icon.*/
    @Override
    protected String getBaseIconName() { return sIconName; }
}
