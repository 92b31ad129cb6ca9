package com.mathworks.toolbox.control.tableclasses;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell's text cut at the left with "..." where its column is too narrow, so that the end
 * of a long block path stays in sight; the whole text is the tool tip.
 */
public class MyTruncateRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = value == null ? "" : value.toString();
        setToolTipText(text.isEmpty() ? null : text);
        int width = table.getColumnModel().getColumn(column).getWidth() - 6;
        FontMetrics fm = getFontMetrics(getFont());
        if (fm.stringWidth(text) > width) {
            String cut = text;
            while (cut.length() > 0 && fm.stringWidth("..." + cut) > width)
                cut = cut.substring(1);
            setText("..." + cut);
        }
        return this;
    }
}
