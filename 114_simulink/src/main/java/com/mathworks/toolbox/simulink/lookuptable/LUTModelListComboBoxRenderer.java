/*
 * Renders combo-box list entries with one reused opaque label, left-aligned and vertically
 * centred. A selected entry uses the system text-highlight colours and the others the plain text
 * colours; a null entry shows as empty text. The editors in LUTDesignerTable install it for their
 * drop-down lists.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Provide a ListCellRenderer for our ComboBox with custom features.
 */
public class LUTModelListComboBoxRenderer extends MJLabel implements ListCellRenderer{

    public LUTModelListComboBoxRenderer() {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent( JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        setForeground((isSelected)? SystemColor.textHighlightText:SystemColor.textText);
        setBackground((isSelected)? SystemColor.textHighlight:SystemColor.text);
        setText((value == null)?"":value.toString());
        return this;
    }
}
