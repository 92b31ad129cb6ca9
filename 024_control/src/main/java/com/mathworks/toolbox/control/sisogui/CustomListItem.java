/*
 * Renders list items that are themselves JLabels, copying each label's icon and text onto the
 * default renderer's label. Selected items get white text on light grey instead of the default
 * selection colours.
 */
package com.mathworks.toolbox.control.sisogui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class CustomListItem extends DefaultListCellRenderer{

	public Component getListCellRendererComponent(JList list, Object value, int index,
				  boolean isSelected, boolean hasFocus) {

	JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
	// Every list element must be a JLabel, or this cast throws ClassCastException.
	comp.setIcon(((JLabel) value).getIcon());
	comp.setText(((JLabel) value).getText());

    if(isSelected){
    comp.setForeground(Color.white);
	comp.setBackground(Color.lightGray);
    }
	return comp;
	}

}
