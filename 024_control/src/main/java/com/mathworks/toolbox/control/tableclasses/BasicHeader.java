package com.mathworks.toolbox.control.tableclasses;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.mathworks.mwswing.MJLabel;

/**
 * Renders a column heading as a label: the name centred on the header's colours, with the header's
 * border. The label itself is the rendered component, so that callers can measure its text.
 */
public class BasicHeader extends MJLabel implements TableCellRenderer {
    public BasicHeader() {
        setHorizontalAlignment(CENTER);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        if (table != null && table.getTableHeader() != null) {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
            setFont(table.getTableHeader().getFont());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
