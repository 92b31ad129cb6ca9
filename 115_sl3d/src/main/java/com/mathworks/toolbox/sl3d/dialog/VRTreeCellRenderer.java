package com.mathworks.toolbox.sl3d.dialog;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * <p>An overloaded DefaultTreeCellRenderer specialized for use with the VRTreeItem
 * set of classes.
 * The renderer draws grayed icons when the ambient tree is grayed, and normal icons
 * for enabled trees.</p>
 */
class VRTreeCellRenderer extends DefaultTreeCellRenderer {
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean hf) {
		// The tree must be a VRTree and every node a VRTreeItem, or these casts throw.
		VRTreeItem item= (VRTreeItem) value;
		VRTree trrr= (VRTree) tree;
		// VRTreeItemNode labels follow the node-type flag, and all other items follow the
		// field-type flag.
		setText(item.getLabel(((item instanceof VRTreeItemNode) ? trrr.getShowNodeTypes() : trrr.getShowFieldTypes())));
		setSize(getPreferredSize());
		setForeground(sel ? getTextSelectionColor() : getTextNonSelectionColor());
		setBackgroundNonSelectionColor(trrr.getBackground());
		boolean enabled= trrr.isEnabled();
		ImageIcon icon= item.getIcon(enabled);
		// A disabled tree draws the grayed icon, set as the disabled icon.
		if (enabled) setIcon(icon);
		else setDisabledIcon(icon);
		setEnabled(enabled);
		setComponentOrientation(trrr.getComponentOrientation());
		// selected is the inherited field that painting uses to draw the highlight.
		selected= sel;
		return this;
	}
}
