package com.mathworks.toolbox.control.tableclasses;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell with the colours and font that its table's AttributiveCellTableModel gives it.
 */
public class AttributiveCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.setForeground(null);
        super.setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected && table.getModel() instanceof AttributiveCellTableModel) {
            DefaultCellAttribute att = ((AttributiveCellTableModel) table.getModel()).getCellAttribute();
            int modelColumn = table.convertColumnIndexToModel(column);
            Color fg = att.getForeground(row, modelColumn);
            Color bg = att.getBackground(row, modelColumn);
            Font font = att.getFont(row, modelColumn);
            if (fg != null)
                setForeground(fg);
            if (bg != null)
                setBackground(bg);
            if (font != null)
                setFont(font);
        }
        return this;
    }
}
