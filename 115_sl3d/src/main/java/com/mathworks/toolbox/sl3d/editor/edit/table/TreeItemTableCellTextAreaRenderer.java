/*
 * Renders string cells as a monospaced, multi-line text area using the look-and-feel table colors
 * for selected or normal cells. The focus highlight border appears only on the focused cell. After
 * the text is set, each row is resized to fit its wrapped content.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.sl3d.editor.edit.FontSetter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TreeItemTableCellTextAreaRenderer extends MJTextArea implements TableCellRenderer {

    public TreeItemTableCellTextAreaRenderer() {
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	
	setText((value==null)?"":value.toString());
	
	if (isSelected) {
	    setBackground(
		(Color) UIManager.getDefaults().get("Table.selectionBackground")
	    );
	    setForeground(
		(Color) UIManager.getDefaults().get("Table.selectionForeground")
	    );
	}else{
	    setBackground(
		(Color) UIManager.getDefaults().get("Table.background")
	    );
	    setForeground(
		    (Color) UIManager.getDefaults().get("Table.foreground")
	    );
	}

	FontSetter.getFontSetter().setMonospacedFont(this, getFont().getSize());
	
	if (hasFocus) {
	    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	}else{
	    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}
	
	// The row is resized only when the measured height differs from its current height. In a
	// TreeItemTable this also resizes the matching row-header row.
	int height = (int) getPreferredSize().getHeight();
	if(height != table.getRowHeight(row))
	    table.setRowHeight(row, height);
	
	return this;
    }
    
    
}
