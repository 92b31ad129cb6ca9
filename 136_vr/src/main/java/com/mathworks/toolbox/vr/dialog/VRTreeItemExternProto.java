/*
 * Typeless tree item labelled by its name alone, drawn with a single fixed icon.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemExternProto extends VRTreeItem {

	private static final String sIconName = "exproto";

	protected VRTreeItemExternProto(final String name) {
		super(name, null);
	}

	protected String getBaseIconName() {
		return sIconName;
	}
}
