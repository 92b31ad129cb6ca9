package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * <Code>LUTBlockListTreeRenderer</Code> provides a rendered implementation used
 * by <Code>LUT</Code>.
 * 
 */
public class LUTBlockListTreeRenderer extends MJLabel implements TreeCellRenderer {

	private static ImageIcon sLeafIcon;
	private static ImageIcon sSubSystemIcon;

	public LUTBlockListTreeRenderer() {
		// Opaque so the background set for each cell is actually painted.
		setOpaque(true);
		// The icons are static but reloaded by every constructor, so the most recently built
		// renderer supplies them for all instances. The paths are resolved relative to this
		// class's package.
		sLeafIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("resources/lookuptableicon.gif")));
		sSubSystemIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("resources/SubSystemIcon.gif")));
	}

	/**
	 * Sets the value of the current tree cell to <code>value</code> and icon to
	 * this cell's value.
	 * 
	 * @param tree
	 *            current JTree
	 * @param value
	 *            the value of the current tree cell
	 * @param selected
	 *            true or false depending on whether the current cell is
	 *            selected
	 * @param expanded
	 *            true or false depending on whether the current cell is expanded
	 * @param leaf
	 *            true or false depending on whether the current cell is a leaf
	 * @param row
	 *            specify row number
	 * @param hasFocus
	 *            true or false depending on whether the current cell has focus
	 * @return this component
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Only leaves get the lookup table icon; every other node gets the subsystem icon,
		// expanded or not.
		if (leaf) {
			setIcon(sLeafIcon);
		} else {
			setIcon(sSubSystemIcon);
		}
		setBackground(selected ? Color.blue : Color.white);
		setForeground(selected ? SystemColor.textHighlightText : SystemColor.textText);
		// One component is reused for every cell, so the icon, colors and text are all reset on
		// each call; a null value shows as empty text.
		setText( value == null ? "" : value.toString());
		return this;
	}
}
