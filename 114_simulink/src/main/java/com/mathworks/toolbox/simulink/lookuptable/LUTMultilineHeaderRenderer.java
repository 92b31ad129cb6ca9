/*
 * Draws a cell with the table header's colours, font and border, using a wrapping text area so
 * that long labels break over several lines. The same instance is returned for every cell, and a
 * null value shows as "Column " plus the column index. LUTDesignerTable uses it for its column 0
 * row labels.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer Class for table headers with multiple line labels
 * This is an extention of JTextArea that implements the TableCellRenderer
 * interface.
 *
 */
public class LUTMultilineHeaderRenderer extends JTextArea implements TableCellRenderer, Serializable {
   
    public LUTMultilineHeaderRenderer() {
        // Two rows and twenty columns only set the preferred size; line wrapping lets longer text
        // continue on further lines.
        super(2,20);
        setOpaque(true);
        setLineWrap(true);
    }
    
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if(table != null) {
            JTableHeader header = table.getTableHeader();
            if(header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }
        setAlignmentX(0.5f);
        setAlignmentY(0.5f);
        setText((value == null) ? "Column " + column: value.toString());        
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        return this;
    }
}
