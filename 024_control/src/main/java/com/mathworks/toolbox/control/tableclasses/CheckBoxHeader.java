package com.mathworks.toolbox.control.tableclasses;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A column heading that is a check box: the table's owner reads and sets its state (for all rows).
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {
    public CheckBoxHeader(boolean selected) {
        super((String) null, selected);
        setHorizontalAlignment(CENTER);
        setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (table != null && table.getTableHeader() != null) {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
