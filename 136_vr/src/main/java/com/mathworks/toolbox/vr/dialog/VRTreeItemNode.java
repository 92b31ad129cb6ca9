/*
 * Named, typed tree item whose tag flag starts false and, through setTagged, switches the icon
 * between tagged and untagged, replacing the base class's no-op tagging.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemNode extends VRTreeItem {

	private boolean fTagged;

	private static final String sTaggedIconName   = "tagged";
	private static final String sUntaggedIconName = "untagged";

	protected VRTreeItemNode(final String name, final String type) {
		super(name, type);
		fTagged = false;
	}

	protected String getBaseIconName() {
		return (fTagged ? sTaggedIconName : sUntaggedIconName);
	}

	public boolean isTagged() { return fTagged; }
	public void setTagged(boolean state) { fTagged = state; }
}
