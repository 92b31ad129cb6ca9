/*
 * Typeless tree item labelled by its name, always drawn with one icon.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemProto extends VRTreeItem {

	private static final String sIconName = "proto";

	protected VRTreeItemProto(final String name) {
		super(name, null);
	}

	protected String getBaseIconName() {
		return sIconName;
	}
}
