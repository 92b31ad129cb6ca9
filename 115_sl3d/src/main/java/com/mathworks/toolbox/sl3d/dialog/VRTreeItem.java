package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.toolbox.sl3d.icons.SL3DIcon;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>An abstract base class for VRTree items.  Provides logic for manipulating names
 * and types of tree items.  Defers decisions about icon image rendering to
 * subclasses.</p>
 */
abstract class VRTreeItem extends DefaultMutableTreeNode {

    /** Name of the tree item.*/
    private String fName;
    /** Type of the tree item.*/
    private String fType;
    
    /**
     * This Extensions group is created lazily and waits here until addExtensionFields attaches it
     * and clears the reference.
     */
    private VRTreeItemNoncheckableField extensionFieldsParent = null;

    /** Returns the base name of the icon used for this item.*/
    protected abstract String getBaseIconName();

    /**Constructor for a VRTreeItem item with the supplied name and type.*/
    protected VRTreeItem(String name, String type) {
        fName = name;
        fType = type;
    }
    
    /**Returns True if this instance of VRTreeItem has a name and False if it does not.*/
    public boolean isNamed() { return fName.length() > 0; }

    /**Returns the label for this VRTreeItem.*/
    public String getLabel(boolean showType)
    // showType controls whether the type information is appended.
    {
    	// For example, "Box" with type "Transform" gives "Box (Transform)", an unnamed item gives
    	// " (Transform)", and a bare unnamed item gives "UNNAMED".
    	String type = "";
    	if (showType) { if (fType != null && fType.isEmpty() == false) type = " (" + fType + ")"; }
    	String name = "";
    	if (isNamed()) name += fName;
    	else if (type.length() == 0) name += "UNNAMED";
    	name += type;

    	return name;
    }

    /**Returns a representative ImageIcon.*/
    public ImageIcon getIcon(boolean isEnabled) {
    	// For example, base "checked" on a disabled tree gives "TREE_CHECKED_GRAYED", so each base
    	// name needs both entries in SL3DIcon.
    	String iconName = "TREE_" + getBaseIconName().toUpperCase();
        if (!isEnabled) iconName += "_GRAYED";
        ImageIcon icon = SL3DIcon.valueOf(iconName).getIcon();

    	return icon;
    }

    /**Returns a True if this item is tagged and False if it is not.*/
    public boolean isTagged() { return false; }

    /**Sets the tag on this item to the supplied tag.*/
    public void setTagged(boolean k) { }

    /**
     * <p>Scans this subtree and collects the references of all checked fields,
     * separated by "#".  If no field is checked, returns a string of length 0.</p>
     */
    
	public String getCheckedFields()
    // Checked fields contribute their reference, non-leaf children contribute their
    // own collected references, empty results contribute nothing.
	{
		// For example, a checked "Box.size" child and a subtree giving "Ball.radius" join to
		// "Box.size#Ball.radius".
		String children= "";
		for (int i= 0; i < getChildCount(); i++) {
			String currentChild = "";

			VRTreeItem cI= (VRTreeItem) getChildAt(i);
			// A checkable field is never descended into, but a non-leaf item such as an Extensions
			// group is.
			if (cI instanceof VRTreeItemCheckableField) {
				VRTreeItemCheckableField lI= (VRTreeItemCheckableField) cI;
				if (lI.isChecked()) currentChild = lI.getFieldRef();
			}
			else if (!cI.isLeaf() ) currentChild = cI.getCheckedFields();

			if (currentChild.length() > 0) {
				if (children.length() >  0) children += "#";				
				children += currentChild;
			}
		}
		return children;
    }

    public void addToExtensionFields(VRTreeItem item) {
        if (extensionFieldsParent == null)
            extensionFieldsParent = new VRTreeItemNoncheckableField("Extensions");
        extensionFieldsParent.add(item);
    }

    public VRTreeItem getExtensionItemsParent () {
        return extensionFieldsParent;
    }

    public void addExtensionFields () {
        if (extensionFieldsParent != null) {
            add(extensionFieldsParent);
            // Clearing the reference means the group is attached at most once; later fields start
            // a new group.
            extensionFieldsParent = null;
        }
    }

    @Override
    public String toString() { return getLabel(true); }
}
