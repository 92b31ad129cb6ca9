/*
 * Field item that cannot be checked; its tag flag starts false, showing the no-access icon, and
 * setTagged(true) switches it to the tagged icon.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemNoncheckableField extends VRTreeItem {

	private static final String sInaccessibleIconName = "noaccess";
	private static final String sTaggedIconName       = "tagged"; // same name as for VRTreeItemNode
	private boolean fTagged;

	public VRTreeItemNoncheckableField(final String name, final String type) {
		super(name, type);
		fTagged = false;
	}

	protected String getBaseIconName() {
		return (fTagged ? sTaggedIconName : sInaccessibleIconName);
	}

	public boolean isTagged() { return fTagged; }
	public void setTagged(boolean state) { fTagged = state; }

}
