/*
 * Typeless tree item labelled by its name, with one fixed icon.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemRoute extends VRTreeItem {
	private static final String sIconName = "route";

	protected VRTreeItemRoute(final String name) {
		super(name, null);
	}

	protected String getBaseIconName() {
		return sIconName;
	}
}
