/*
 * Base node for a dialog's scene tree: it stores a name and an optional type, builds a display
 * label and a GIF icon whose base name each subclass supplies, and getCheckedFields gathers
 * checked field references from the subtree.
 */
package com.mathworks.toolbox.vr.dialog;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

abstract class VRTreeItem extends DefaultMutableTreeNode {

	private String fType;
	private String fName;
	private static final String sResourcePath = "com/mathworks/toolbox/vr/dialog/resources/";

	protected VRTreeItem(final String name, final String type) {
		fName = name;
		fType = type;
	}

	public boolean isNamed() { return fName.length() > 0; }

	/**
	 * Name and type are joined with no separator, and an empty name gives "UNNAMED" unless a type
	 * is shown, so ("", false) yields "UNNAMED".
	 */
	public String getLabel(final boolean includeType) {
		String type = (includeType && fType != null) ? fType : "";
		return ( (isNamed() || type.length() > 0) ? fName : "UNNAMED") + type;
	}

	public ImageIcon getIcon(final boolean isEnabled) {
		String fileName = getBaseIconName();
		if(!isEnabled) fileName += "_grayed";
		fileName += ".gif";

		ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource(sResourcePath + fileName));
		return icon;
	}

	public boolean isTagged() { return false; }
	public void    setTagged(boolean state) {}

	/**
	 * A checked checkable child adds its reference, any other non-leaf child recurses, and results
	 * are joined with '#', e.g. "a.x" plus a subtree's "c.y" gives "a.x#c.y"; every child must be
	 * a VRTreeItem.
	 */
	public String getCheckedFields() {
		String checked = "", newChecked;
		int i, count = getChildCount();

		for (i = 0; i < count; i++) {
			newChecked = "";
			VRTreeItem item = (VRTreeItem) getChildAt(i);
			if (item instanceof VRTreeItemCheckableField) {
				if (((VRTreeItemCheckableField) item).isChecked()) {
					newChecked = ((VRTreeItemCheckableField) item).getFieldRef();
				}
			}
			else if (!item.isLeaf()) newChecked = item.getCheckedFields();
			if (newChecked.length() > 0) {
				if (checked.length() > 0)  checked += "#";
				checked += newChecked;
			}
		}

		return checked;
	}

	protected abstract String getBaseIconName();

	public String toString() {
		return getLabel(true);
	}
}
