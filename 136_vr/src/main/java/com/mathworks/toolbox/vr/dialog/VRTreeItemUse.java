/*
 * Typeless item whose name gets a "USE " prefix, so it always counts as named.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemUse extends VRTreeItem {

	private static final String sIconName = "noderef";

	public VRTreeItemUse(final String name) {
		super("USE " + name, null);
	}

	protected String getBaseIconName() {
		return sIconName;
	}
}
